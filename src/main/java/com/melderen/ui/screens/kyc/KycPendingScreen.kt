/*
 * Shows where the KYC review stands from three view-model flows: the backend status string, the
 * reviewer's note and whether a status check is running. Only the exact status "REJECTED" switches
 * the titles and adds the note and a retry. Any other value, null included, renders the pending
 * view. Both views keep a check-status button that calls refreshKycStatus. No onBack is passed, so
 * the frame draws no back arrow on this screen.
 */
package com.melderen.ui.screens.kyc

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melderen.R
import com.melderen.auth.AuthViewModel
import com.melderen.ui.screens.onboarding.OnboardingScaffold

/** The review of the KYC submission: pending, or rejected with the reviewer's note and a retry. */
@Composable
fun KycPendingScreen(viewModel: AuthViewModel) {
    val status by viewModel.kycBackendStatus.collectAsState()
    val reviewerNote by viewModel.kycReviewerNote.collectAsState()
    val checking by viewModel.kycStatusChecking.collectAsState()
    val rejected = status == "REJECTED"
    OnboardingScaffold(
        titleRes = if (rejected) R.string.kyc_status_rejected_title else R.string.kyc_pending_title,
        subtitleRes = if (rejected) R.string.kyc_status_rejected_subtitle else R.string.kyc_pending_subtitle,
        onSkip = viewModel::devSkipFromKyc,
    ) {
        if (rejected) {
            // The note shows only for a rejection; a rejection without a note shows just the
            // retry.
            reviewerNote?.let {
                Text(
                    text = it,
                    modifier = Modifier.padding(bottom = 16.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // retryKyc moves away from this screen; the tests expect it to lead back to the ID
            // type step.
            Button(
                onClick = viewModel::retryKyc,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                shape = RoundedCornerShape(14.dp),
            ) {
                Text(stringResource(R.string.try_again))
            }
            Spacer(Modifier.height(12.dp))
        }
        // The button is disabled while a check runs, so taps cannot stack requests. The spinner
        // replaces the label inside the same 48 dp button, so the layout does not jump.
        OutlinedButton(
            onClick = viewModel::refreshKycStatus,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            enabled = !checking,
            shape = RoundedCornerShape(14.dp),
        ) {
            if (checking) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text(stringResource(R.string.topup_check_status))
            }
        }
    }
}
