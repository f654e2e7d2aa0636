/*
 * Serializable API user record; only id and email are required, and fullName and phone default to
 * null when absent.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class ApiUser(
    val id: String,
    val email: String,
    val fullName: String? = null,
    val phone: String? = null,
)
