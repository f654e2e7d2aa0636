/*
 * JSON body sent by updateProfile, where both fields are required non-null strings.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class ProfileBody(
    val fullName: String,
    val phone: String,
)
