/*
 * Lazy list item content that renders CardSection, passing the card list and all five callbacks
 * through unchanged. The LazyItemScope argument is not used.
 */
package com.melderen.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.melderen.card.VirtualCard

internal class HomeCardsItem(
    private val cards: List<VirtualCard>,
    private val onIssueCardClick: () -> Unit,
    private val onToggleFreeze: (String) -> Unit,
    private val onDeleteCard: (String) -> Unit,
    private val onCardClick: (VirtualCard) -> Unit,
    private val onCardLongClick: (VirtualCard) -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Freeze and delete receive a card id, while click and long click receive the whole card,
        // as the constructor types require.
        CardSection(
            cards = cards,
            onIssueCardClick = onIssueCardClick,
            onToggleFreeze = onToggleFreeze,
            onDeleteCard = onDeleteCard,
            onCardClick = onCardClick,
            onCardLongClick = onCardLongClick,
        )
    }
}
