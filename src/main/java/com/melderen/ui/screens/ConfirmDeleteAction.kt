/*
 * Callback object that deletes the current card by its id, then closes the delete confirmation
 * dialog by clearing its shared flag.
 */
package com.melderen.ui.screens

import androidx.compose.runtime.MutableState

import com.melderen.card.VirtualCard

internal class ConfirmDeleteAction(
    private val onDeleteCard: (String) -> Unit,
    private val currentCard: VirtualCard,
    private val showDeleteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onDeleteCard(currentCard.id)
        showDeleteDialog.value = false
    }
}
