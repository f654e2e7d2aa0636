package com.melderen.auth

import com.melderen.net.ApiUser

/**
 * Authentication state for the app.
 */
sealed class AuthState {
    /**
     * Singleton states compare by identity, so an is-check or == works.
     */
    object Initial : AuthState()
    object Loading : AuthState()
    object Unauthenticated : AuthState()
    /**
     * Signed in; carries the backend user.
     */
    data class Authenticated(val user: ApiUser) : AuthState()
    data class Error(val message: String) : AuthState()
}

/**
 * Maps a backend ApiUser to UserData; the photo is left empty and the
 * e-mail is always reported as verified.
 */
fun ApiUser.toUserData(): UserData = UserData(
    uid = id,
    email = email,
    displayName = fullName,
    photoUrl = null,
    isEmailVerified = true,
)
