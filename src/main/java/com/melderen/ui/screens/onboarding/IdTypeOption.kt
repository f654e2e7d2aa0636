package com.melderen.ui.screens.onboarding

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector
import com.melderen.auth.IdType

/**
 * One row in the onboarding ID-type selector.
 */
internal data class IdTypeOption(
    val type: IdType,
    val icon: ImageVector,
    @StringRes val titleRes: Int,
    @StringRes val descRes: Int,
)
