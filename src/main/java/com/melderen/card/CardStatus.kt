/*
 * Serializable enum listing the four states a card can be in.
 */
package com.melderen.card

import kotlinx.serialization.Serializable

// ── Card Status ───────────────────────────────────────────────────────────────

@Serializable
enum class CardStatus {
    ACTIVE, FROZEN, CANCELLED, EXPIRED
}
