@file:JvmName("AuthStateKt")

package com.melderen.auth

import com.melderen.net.ApiUser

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
