/*
 * Serializable payload carrying an email and an optional lang, defaulting to null.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class RequestCodeBody(
    val email: String,
    val lang: String? = null
)
