package com.melderen.auth

/**
 * Basic profile data of the signed-in user.
 */
data class UserData(
    val uid: String,
    val email: String?,
    val displayName: String?,
    val photoUrl: String?,
    val isEmailVerified: Boolean
)
