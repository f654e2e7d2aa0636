package com.melderen.card

// ── Virtual card ──────────────────────────────────────────────────────────────

data class VirtualCard(
    val id: String,
    val cardNumber: String,
    val expiryDate: String,
    val cvv: String,
    val cardholderName: String,
    val balance: Double,
    val currency: String,
    val status: CardStatus,
)
