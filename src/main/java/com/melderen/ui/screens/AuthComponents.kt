/*
 * Shared pieces of the sign-in and onboarding screens: a rounded single-line text field, an error
 * line driven by AuthState, a back arrow and a development skip button. Each piece is stateless
 * and takes its values and callbacks from the screen that uses it, so the state it shows lives in
 * the caller.
 */
package com.melderen.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.melderen.R
import com.melderen.auth.AuthState
import com.melderen.auth.DevFlags

/** The single-line text field of the sign-in and onboarding screens. */
@Composable
fun AuthTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leadingIcon: @Composable (() -> Unit)? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // keyboardType only picks the soft keyboard layout. It neither filters nor validates what is
    // typed, so every edit reaches onValueChange.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        leadingIcon = leadingIcon,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
    )
}

/** The message of an error state; tapping it clears the error. Shows nothing otherwise. */
@Composable
fun AuthErrorText(authState: AuthState, onClear: () -> Unit) {
    // For any other AuthState nothing is emitted, so the error line takes no space, and the
    // content below moves up once the error is cleared.
    if (authState is AuthState.Error) {
        Text(
            text = authState.message,
            modifier = Modifier
                .padding(top = 8.dp)
                .clickable(onClick = onClear),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
fun BackArrowIcon(tint: Color) {
    // The auto-mirrored arrow flips in right-to-left layouts, so it points back in either
    // direction. Its content description is the back string, for screen readers.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.back),
        tint = tint,
    )
}

/** A shortcut past a step for development; shown only while [DevFlags.ENABLED]. */
@Composable
fun DevSkipButton(onClick: () -> Unit) {
    // When the flag is off nothing is composed, so a Row holding only this button is left empty.
    if (DevFlags.ENABLED) {
        TextButton(onClick = onClick) {
            Text(stringResource(R.string.dev_skip), style = MaterialTheme.typography.labelMedium)
        }
    }
}
