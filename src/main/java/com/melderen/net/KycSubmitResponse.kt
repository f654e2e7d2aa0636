/*
 * Serializable holder for an optional id, status or error string, each defaulting to null.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class KycSubmitResponse(
    val id: String? = null,
    val status: String? = null,
    val error: String? = null,
)
