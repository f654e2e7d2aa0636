/*
 * Serializable reply with four optional text fields, each decoding to null when its key is
 * missing.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class TopUpRequestResponse(
    val id: String? = null,
    val status: String? = null,
    val method: String? = null,
    val error: String? = null
)
