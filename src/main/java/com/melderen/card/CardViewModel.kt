/*
 * Holds virtual cards in memory and exposes them, along with a UI state, the selected card id and
 * the name being typed, as read-only StateFlows over private mutable ones. Issuing a card checks
 * the name, then in viewModelScope shows Loading, waits, builds a card with random details,
 * appends it, emits Success and clears the name. Freezing and deleting swap in a new list so
 * collectors see each change.
 */
package com.melderen.card

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.security.SecureRandom
import java.util.UUID
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CardViewModel(application: Application) : AndroidViewModel(application) {

    private val _cardUiState = MutableStateFlow<CardUiState>(CardUiState.Idle)
    val cardUiState: StateFlow<CardUiState> = _cardUiState.asStateFlow()

    private val _cards = MutableStateFlow<List<VirtualCard>>(emptyList())
    val cards: StateFlow<List<VirtualCard>> = _cards.asStateFlow()

    private val _selectedCardId = MutableStateFlow<String?>(null)
    val selectedCardId: StateFlow<String?> = _selectedCardId.asStateFlow()

    private val _cardholderName = MutableStateFlow("")
    val cardholderName: StateFlow<String> = _cardholderName.asStateFlow()

    fun updateCardholderName(name: String) { _cardholderName.value = name }

    fun issueCard() {
        // A blank name sets Error right away, before any coroutine runs, so Loading is never
        // shown.
        if (_cardholderName.value.isBlank()) {
            _cardUiState.value = CardUiState.Error("Please enter cardholder name")
            return
        }
        viewModelScope.launch {
            _cardUiState.value = CardUiState.Loading
            delay(1500)

            val newCard = VirtualCard(
                id = UUID.randomUUID().toString(),
                cardNumber = generateCardNumber(),
                expiryDate = generateExpiryDate(),
                cvv = generateCvv(),
                cardholderName = _cardholderName.value,
                balance = 0.0,
                currency = "USD",
                status = CardStatus.ACTIVE
            )
            // A new list replaces the old one instead of being changed in place, so the StateFlow
            // emits it.
            _cards.value = _cards.value + newCard
            _cardUiState.value = CardUiState.Success(newCard)
            // The name is cleared only after the card has copied it.
            _cardholderName.value = ""
        }
    }

    fun loadCards() {
        viewModelScope.launch {
            _cardUiState.value = CardUiState.Loading
            delay(500)
            // Sends the list as it is now, so later changes to the cards do not update this state.
            _cardUiState.value = CardUiState.CardList(_cards.value)
        }
    }

    fun selectCard(card: VirtualCard) { _selectedCardId.value = card.id }

    fun resetState() { _cardUiState.value = CardUiState.Idle }

    fun toggleFreeze(cardId: String) {
        // Only a FROZEN card becomes ACTIVE; any other status becomes FROZEN; an unknown id leaves
        // every card as it was.
        _cards.value = _cards.value.map { card ->
            if (card.id == cardId) {
                card.copy(
                    status = if (card.status == CardStatus.FROZEN)
                        CardStatus.ACTIVE else CardStatus.FROZEN
                )
            } else card
        }
    }

    fun deleteCard(cardId: String) {
        // Removes every card with this id and does nothing if none matches.
        _cards.value = _cards.value.filterNot { it.id == cardId }
    }

    private fun generateCardNumber(): String {
        val prefix = "4"  // Visa
        // Both bounds have 15 digits, so with the prefix there are 16, grouped as "4123 4567 8901
        // 2345".
        val number = (100000000000000L..999999999999999L).random()
        return "$prefix$number".chunked(4).joinToString(" ")
    }

    private fun generateExpiryDate(): String {
        val month = (1..12).random().toString().padStart(2, '0')
        // The year is two digits from 28 to 32, giving a value such as "07/30".
        val year = (28..32).random()
        return "$month/$year"
    }

    private fun generateCvv(): String = (100..999).random(SecureRandom().asKotlinRandom()).toString()
}
