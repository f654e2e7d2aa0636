/*
 * Sealed states for loading cards, carrying one card, a list or an error message; a `when` over
 * them needs no else branch.
 */
package com.melderen.card

// ── Card loading state ────────────────────────────────────────────────────────

sealed class CardUiState {
    object Idle : CardUiState()
    object Loading : CardUiState()
    data class Success(val card: VirtualCard) : CardUiState()
    data class CardList(val cards: List<VirtualCard>) : CardUiState()
    data class Error(val message: String) : CardUiState()
}
