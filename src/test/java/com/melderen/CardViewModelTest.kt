/*
 * Exercises CardViewModel directly under Robolectric: name validation, the formats of the
 * generated number, expiry and CVV, and freezing and deleting cards by id. JUnit builds a fresh
 * test instance per method, so each test starts with a new view model and no cards.
 */
package com.melderen

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melderen.card.CardStatus
import com.melderen.card.CardUiState
import com.melderen.card.CardViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class CardViewModelTest {
    private val viewModel = CardViewModel(ApplicationProvider.getApplicationContext<Application>())

    /**
     * Advancing the main looper two seconds lets any work that issueCard posts with a delay of up
     * to two seconds run before the state is read.
     */
    private fun issue(name: String) {
        viewModel.updateCardholderName(name)
        viewModel.issueCard()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test fun blankNameIsRefusedAndANameGivesAWellFormedCard() {
        issue("   ")
        assertTrue(viewModel.cardUiState.value is CardUiState.Error)
        assertTrue(viewModel.cards.value.isEmpty())
        issue("Amna Osman")
        val card = viewModel.cards.value.single()
        assertEquals(CardUiState.Success(card), viewModel.cardUiState.value)
        // The number is sixteen digits in four space-separated groups, first digit 4. The expiry
        // must be MM/YY with month 01 to 12 and year 28 to 32.
        assertTrue(card.cardNumber, Regex("""4\d{3}( \d{4}){3}""").matches(card.cardNumber))
        assertTrue(card.expiryDate, Regex("""(0[1-9]|1[0-2])/(2[89]|3[0-2])""").matches(card.expiryDate))
        assertTrue(card.cvv, Regex("""\d{3}""").matches(card.cvv))
        // A successful issue clears the name field.
        assertEquals("", viewModel.cardholderName.value)
    }

    @Test fun freezeTogglesAndDeleteRemovesOnlyThatCard() {
        issue("Amna Osman")
        issue("Omar Ali")
        // first and second are the first two cards in the list. The checks below show that a
        // toggle changes only the card with that id and keeps the order, and that two toggles
        // bring it back to ACTIVE.
        val (first, second) = viewModel.cards.value
        viewModel.toggleFreeze(first.id)
        assertEquals(listOf(CardStatus.FROZEN, CardStatus.ACTIVE), viewModel.cards.value.map { it.status })
        viewModel.toggleFreeze(first.id)
        assertEquals(CardStatus.ACTIVE, viewModel.cards.value.first().status)
        viewModel.deleteCard(first.id)
        // Equality with the untouched second card shows that deleting leaves the other cards
        // unchanged.
        assertEquals(listOf(second), viewModel.cards.value)
    }
}
