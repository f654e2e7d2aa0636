/*
 * Pairs a top-up method with an emoji and two string-resource IDs for its title and description.
 */
package com.melderen.topup

import androidx.annotation.StringRes

internal data class MethodOption(
    val method: TopUpMethod,
    val emoji: String,
    @StringRes val titleRes: Int,
    @StringRes val descRes: Int,
)
