/*
 * Builds the home tab as a lazy column of two items, the quick actions and the card item, and
 * defines the CardSection list that MyCardsScreen also uses. HomeScreen only routes callbacks:
 * onTopUp and onAddCard go to the quick actions, and the card callbacks pass through to the card
 * item, with onCardSelect arriving there as the long-press handler. CardSection keeps each card's
 * UI state, its details toggle and its delete dialog, in remember blocks keyed by card id, and
 * reports freeze and delete by id to the caller. With no cards it draws EmptyCardState instead.
 */
package com.melderen.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.melderen.R
import com.melderen.card.CardStatus
import com.melderen.card.VirtualCard
import com.melderen.ui.components.MelderenCardVisual
import com.melderen.ui.theme.Brand

/**
 * Home tab: the quick actions, then the user's cards. A tap on a card reaches [onCardClick], a
 * long press [onCardSelect].
 */
@Composable
fun HomeScreen(
    cards: List<VirtualCard>,
    onAddCard: () -> Unit,
    onTopUp: () -> Unit,
    onCardSelect: (VirtualCard) -> Unit,
    onCardClick: (VirtualCard) -> Unit,
    onToggleFreeze: (String) -> Unit,
    onDeleteCard: (String) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        // onAddCard serves two entry points, the issue-card quick action here and the issue-card
        // callback of the card item below, so both lead to the same place.
        item { QuickActionsRow(onAddMoneyClick = onTopUp, onIssueCardClick = onAddCard)(this) }
        item {
            HomeCardsItem(
                cards = cards,
                onIssueCardClick = onAddCard,
                onToggleFreeze = onToggleFreeze,
                onDeleteCard = onDeleteCard,
                onCardClick = onCardClick,
                onCardLongClick = onCardSelect,
            )(this)
        }
    }
}

/** A round icon over its label. */
@Composable
fun QuickActionItem(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The fixed 72dp width gives every action the same width, so a long label wraps under its icon
    // instead of widening the column. clickable covers the circle and the label together.
    Column(
        modifier = Modifier
            .width(72.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(52.dp)
                .background(Brand.action, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = Brand.onAction)
        }
        Text(
            text = label,
            modifier = Modifier.padding(top = 6.dp),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelMedium,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * The empty state with a button to issue a card, or each card with its details toggle, freeze
 * and a delete that asks first.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CardSection(
    cards: List<VirtualCard>,
    onIssueCardClick: () -> Unit,
    onToggleFreeze: (String) -> Unit,
    onDeleteCard: (String) -> Unit,
    onCardClick: (VirtualCard) -> Unit = {},
    onCardLongClick: (VirtualCard) -> Unit = {},
) {
    // An empty list draws only the empty-state card and returns, so no card buttons or dialogs
    // exist until a first card arrives.
    if (cards.isEmpty()) {
        EmptyCardState(onIssueCardClick)
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        cards.forEach { card ->
            key(card.id) {
                // Because this block sits inside key(card.id), these remembered flags belong to
                // the card's id rather than its position. When the list is reordered, as
                // MyCardsScreen does to put the selected card first, a card's open details and
                // open dialog move with it, and a removed card's flags are dropped along with it.
                val detailsVisible = remember { mutableStateOf(false) }
                val showDeleteDialog = remember { mutableStateOf(false) }
                // The status drives both the label on the card and the freeze button text, and any
                // status other than FROZEN counts as active here. For example, a FROZEN card shows
                // the frozen label and an unfreeze button.
                val frozen = card.status == CardStatus.FROZEN
                // A tap reports the card to onCardClick and a long press reports it to
                // onCardLongClick. Both default to empty lambdas, so a caller that leaves them out
                // gets cards that react to neither gesture.
                MelderenCardVisual(
                    card = card,
                    detailsVisible = detailsVisible.value,
                    modifier = Modifier.combinedClickable(
                        onClick = { onCardClick(card) },
                        onLongClick = { onCardLongClick(card) },
                    ),
                    showBalance = true,
                    statusLabel = stringResource(if (frozen) R.string.frozen else R.string.active),
                    // Called through the class: as a lambda value its composable invoke is not bridged.
                    trailing = { DetailsToggleButton(detailsVisible)() },
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Only the id is sent. The button text and the label flip only after the
                    // caller passes in a list whose copy of this card has a new status.
                    TextButton(onClick = { onToggleFreeze(card.id) }) {
                        Text(stringResource(if (frozen) R.string.unfreeze_card else R.string.freeze_card))
                    }
                    // Delete only raises the dialog flag; nothing is removed until the confirm
                    // button's action runs.
                    TextButton(onClick = { showDeleteDialog.value = true }) {
                        Text(stringResource(R.string.delete_card), color = MaterialTheme.colorScheme.error)
                    }
                }
                if (showDeleteDialog.value) {
                    // The dismiss request and the cancel button each get a DismissDeleteAction
                    // built from the same flag. The confirm action gets the delete callback, this
                    // card and the flag together.
                    AlertDialog(
                        onDismissRequest = DismissDeleteAction(showDeleteDialog),
                        title = { Text(stringResource(R.string.delete_card)) },
                        text = { Text(stringResource(R.string.delete_card_confirm)) },
                        confirmButton = {
                            TextButton(onClick = ConfirmDeleteAction(onDeleteCard, card, showDeleteDialog)) {
                                Text(stringResource(R.string.yes))
                            }
                        },
                        dismissButton = {
                            TextButton(onClick = DismissDeleteAction(showDeleteDialog)) {
                                Text(stringResource(R.string.cancel))
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun EmptyCardState(onIssueCardClick: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = Brand.cardDark),
    ) {
        Box {
            // matchParentSize sizes the canvas to the Box after the Column has been measured, so
            // the drawing fills exactly the area the texts and button need and never makes the
            // card larger.
            Canvas(modifier = Modifier.matchParentSize(), onDraw = EmptyCardStateCanvas())
            Column(
                modifier = Modifier.fillMaxWidth().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(stringResource(R.string.no_card_title), color = Color.White, fontWeight = FontWeight.Bold)
                Text(
                    text = stringResource(R.string.no_card_desc),
                    modifier = Modifier.padding(top = 6.dp, bottom = 16.dp),
                    color = Color.White.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
                Button(
                    onClick = onIssueCardClick,
                    colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color.Black),
                ) {
                    Text(stringResource(R.string.issue_card))
                }
            }
        }
    }
}
