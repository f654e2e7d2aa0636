/*
 * Callback that closes the delete confirmation dialog without deleting anything, by clearing its
 * flag.
 */
package com.melderen.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissDeleteAction(
    private val showDeleteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
    }
}
