/*
 * Holds token, user, new-user flag and error, each with a default, so decoded JSON may omit any
 * field.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class VerifyCodeResponse(
    val token: String? = null,
    val user: ApiUser? = null,
    val isNewUser: Boolean = false,
    val error: String? = null
)
