package com.melderen.card

import kotlinx.serialization.Serializable

// ── Card creation request ─────────────────────────────────────────────────────

@Serializable
data class CardRequest(
    val cardholderName: String,
    val initialBalance: Double = 0.0,
    val currency: String = "USD"
)
