/*
 * Serialized top-up submission body; optional fields default to null when omitted.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class TopUpRequestBody(
    val method: String,
    val transactionId: String? = null,
    val senderNumber: String? = null,
    val receiptBase64: String? = null,
)
