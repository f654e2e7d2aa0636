/*
 * Screen that issues a virtual card: a cardholder-name field bound to the view model and a create
 * button, replaced on success by the new card with its details shown. The view model's
 * cardholderName flow feeds the field, and updateCardholderName writes edits back. The CardUiState
 * is passed in by the caller rather than collected here, and it decides among form, loading, error
 * and success.
 */
package com.melderen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melderen.R
import com.melderen.card.CardUiState
import com.melderen.card.CardViewModel
import com.melderen.ui.components.MelderenCardVisual

/** Issues a virtual card in the cardholder's name and shows it once issued. */
@Composable
fun IssueCardScreen(viewModel: CardViewModel, uiState: CardUiState, onBack: () -> Unit) {
    val cardholderName by viewModel.cardholderName.collectAsState()
    // Every exit, the back arrow and Done alike, goes through this one lambda, so resetState
    // always runs before onBack and no path skips it.
    val close = {
        viewModel.resetState()
        onBack()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
    ) {
        IconButton(onClick = close) {
            BackArrowIcon(tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Text(
            text = stringResource(R.string.issue_card),
            modifier = Modifier.padding(bottom = 20.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        // Once uiState is Success the form is not drawn at all. The card and the Done button
        // replace it, and return@Column ends the column's content at this point.
        if (uiState is CardUiState.Success) {
            Text(stringResource(R.string.card_issued), fontWeight = FontWeight.SemiBold)
            Text(
                text = stringResource(R.string.card_issued_desc),
                modifier = Modifier.padding(top = 4.dp, bottom = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // detailsVisible is true, so the new card shows its full details at once, unlike the
            // card list, where each card's details flag starts as false.
            MelderenCardVisual(card = uiState.card, detailsVisible = true)
            Spacer(Modifier.height(24.dp))
            Button(onClick = close, modifier = Modifier.fillMaxWidth().height(48.dp)) {
                Text(stringResource(R.string.done))
            }
            return@Column
        }
        AuthTextField(
            value = cardholderName,
            onValueChange = viewModel::updateCardholderName,
            label = stringResource(R.string.cardholder_name),
        )
        // The error shows under the field while the field stays editable, so the user can correct
        // the name and tap create again.
        if (uiState is CardUiState.Error) {
            Text(
                text = uiState.message,
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(20.dp))
        // While the state is Loading, the button is disabled and shows a spinner, so repeated taps
        // do not call issueCard again. It is enabled in every other state, including Error.
        Button(
            onClick = viewModel::issueCard,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = uiState !is CardUiState.Loading,
            shape = RoundedCornerShape(14.dp),
        ) {
            if (uiState is CardUiState.Loading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text(stringResource(R.string.create_card), fontWeight = FontWeight.Bold)
            }
        }
    }
}
