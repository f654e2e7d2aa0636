/*
 * Reply to updateProfile, where user and error become null when absent from the JSON.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class ProfileResponse(val user: ApiUser? = null, val error: String? = null)
