/*
 * Serializable pair of email and code; neither field has a default, so both are required.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class VerifyCodeBody(val email: String, val code: String)
