/*
 * Serializable KYC submission body; all four fields are required and none has a default.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class KycSubmitBody(
    val country: String,
    val idType: String,
    val idImageBase64: String,
    val selfieBase64: String
)
