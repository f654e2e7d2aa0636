/*
 * Composable icon button that flips a caller-owned visibility flag on each tap. The icon reads the
 * same flag, so it recomposes to show the open or crossed-out eye.
 */
package com.melderen.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class DetailsToggleButton(
    private val detailsVisible: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = { detailsVisible.value = !detailsVisible.value },
        ) {
            Icon(
                imageVector = if (detailsVisible.value) Icons.Outlined.Visibility
                else Icons.Outlined.VisibilityOff,
                contentDescription = null,
                tint = Color.White.copy(alpha = 0.7f),
            )
        }
    }
}
