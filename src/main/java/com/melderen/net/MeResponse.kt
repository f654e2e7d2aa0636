/*
 * Serializable holder pairing an optional ApiUser with an optional error string, both defaulting
 * to null.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val user: ApiUser? = null,
    val error: String? = null,
)
