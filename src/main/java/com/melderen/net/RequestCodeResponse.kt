/*
 * Serializable reply whose missing fields decode to false, zero or null defaults.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class RequestCodeResponse(
    val ok: Boolean = false,
    val expiresIn: Int = 0,
    val error: String? = null,
    val retryAfter: Int? = null
)
