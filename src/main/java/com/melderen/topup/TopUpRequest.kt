package com.melderen.topup

/**
 * The details the user submits for a top-up: the chosen [method], the
 * [transactionId], the [senderNumber] and an optional [receiptUri].
 */
data class TopUpRequest(
    val method: TopUpMethod,
    val transactionId: String = "",
    val senderNumber: String = "",
    val receiptUri: String? = null,
)
