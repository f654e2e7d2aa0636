/*
 * Serializable holder for one ok flag, false unless the payload sets it.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class LogoutResponse(
    val ok: Boolean = false,
)
