/*
 * Shows the cards tab from the view model's cards and selectedCardId flows, with the selected card
 * moved to the top. It asks the view model to load cards when the tab is shown. The cardState
 * passed in only decides whether the progress bar appears, and freeze and delete go straight to
 * toggleFreeze and deleteCard.
 */
package com.melderen.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melderen.R
import com.melderen.card.CardUiState
import com.melderen.card.CardViewModel

/** My cards tab: every card, the selected one first, and a way to add one. */
@Composable
fun MyCardsScreen(viewModel: CardViewModel, cardState: CardUiState, onAddCard: () -> Unit) {
    val cards by viewModel.cards.collectAsState()
    val selectedId by viewModel.selectedCardId.collectAsState()
    // sortedByDescending puts true before false, and the sort is stable, so the selected card
    // comes first and the rest keep their order. For ids a, b and c with b selected, the order is
    // b, a, c; when no id matches, the order is unchanged.
    val ordered = cards.sortedByDescending { it.id == selectedId }
    // The Unit key runs loadCards once when the tab enters composition and not again on
    // recomposition. Leaving the tab and coming back starts it again.
    LaunchedEffect(Unit) { viewModel.loadCards() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.my_cards),
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            TextButton(onClick = onAddCard) {
                Icon(Icons.Filled.Add, contentDescription = null)
                Text(stringResource(R.string.new_card))
            }
        }
        // Shows while the tab loads the cards; they are drawn from the live list, not the snapshot.
        if (cardState is CardUiState.Loading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        Spacer(Modifier.height(16.dp))
        // onCardClick and onCardLongClick are left out, so their empty defaults apply, and cards
        // here respond only through their freeze and delete buttons.
        CardSection(
            cards = ordered,
            onIssueCardClick = onAddCard,
            onToggleFreeze = viewModel::toggleFreeze,
            onDeleteCard = viewModel::deleteCard,
        )
    }
}
