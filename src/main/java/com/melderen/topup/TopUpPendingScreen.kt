/*
 * Renders a full-screen status page for one top-up request and keeps a local status string in sync
 * with the server. On first composition, and again whenever requestId changes, a LaunchedEffect
 * asks TopUpRepository for the status on the IO dispatcher. A Refresh button repeats the same
 * query in a remembered coroutine scope. Both paths raise the shared polling flag for the length
 * of the call and overwrite the status only when the call succeeds. The icon, headline and spinner
 * are all chosen from that one string, so any value other than APPROVED or REJECTED renders as
 * pending.
 */
package com.melderen.topup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.HourglassTop
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.melderen.R
import com.melderen.net.SessionStore
import com.melderen.net.TopUpRepository
import com.melderen.ui.theme.Brand

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the status of a submitted top-up request and lets the user re-check it.
 */
@Composable
fun TopUpPendingScreen(
    method: TopUpMethod,
    requestId: String?,
    onBackHome: () -> Unit,
) {
    val ctx = LocalContext.current
    // Repository used to query the request status.
    val repository = remember {
        // Built inside remember, so recompositions reuse the same repository and session store; a
        // new one is created only if this screen leaves and re-enters the composition.
        TopUpRepository(
            sessionStore = SessionStore(ctx.applicationContext),
        )
    }
    // This scope is tied to the screen's place in the composition, so queries launched from the
    // Refresh button are cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()

    // Starts as PENDING so the pending layout shows before the first response arrives, and it
    // stays that way when requestId is null.
    var requestStatus by remember { mutableStateOf("PENDING") }  // PENDING | APPROVED | REJECTED
    // True while a status query started by either path is running; its only use is to disable the
    // Refresh button during that time.
    var polling by remember { mutableStateOf(false) }

    // Check the status once when the screen appears.
    LaunchedEffect(requestId) {
        // With no request id there is nothing to query, and the Refresh button below is hidden
        // too, so the screen stays pending.
        if (requestId == null) return@LaunchedEffect
        polling = true
        val result = withContext(Dispatchers.IO) {
            // getOrNull turns a failed Result into null, so an error keeps the previous status on
            // screen instead of showing a message.
            repository.requestStatus(requestId).getOrNull()
        }
        result?.let { requestStatus = it }
        polling = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This weighted spacer and the one after the spinner split the spare height equally,
        // centring the status block in the space above the buttons.
        Spacer(Modifier.weight(1f))

        // Status icon
        when (requestStatus) {
            "APPROVED" -> Icon(
                Icons.Outlined.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = Brand.action,
            )
            "REJECTED" -> Icon(
                Icons.Outlined.ErrorOutline,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = MaterialTheme.colorScheme.error,
            )
            else -> Icon(
                Icons.Outlined.HourglassTop,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = Brand.action,
            )
        }

        Spacer(Modifier.height(24.dp))

        // For example, APPROVED selects topup_status_approved, while PENDING or any unrecognised
        // string from the server falls through to the pending title.
        val statusMsg = when (requestStatus) {
            "APPROVED" -> stringResource(R.string.topup_status_approved)
            "REJECTED" -> stringResource(R.string.topup_status_rejected)
            else       -> stringResource(R.string.topup_pending_title)
        }
        Text(
            text = statusMsg,
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        // The subtitle is the same for every status.
        Text(
            text = stringResource(R.string.topup_pending_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 8.dp),
            textAlign = TextAlign.Center,
        )

        // The spinner shows for every non-final status, including the initial PENDING, and
        // disappears once APPROVED or REJECTED is stored.
        if (requestStatus != "APPROVED" && requestStatus != "REJECTED") {
            Spacer(Modifier.height(24.dp))
            CircularProgressIndicator(
                modifier = Modifier.size(36.dp),
                color = Brand.action,
                strokeWidth = 3.dp,
            )
        }

        Spacer(Modifier.weight(1f))

        // Lets the user re-check the status manually
        if (requestId != null) {
            // The click handler runs the same query as the LaunchedEffect, and requestId is
            // smart-cast to non-null here because it is a function parameter checked just above.
            OutlinedButton(
                onClick = {
                    scope.launch {
                        polling = true
                        val result = withContext(Dispatchers.IO) {
                            repository.requestStatus(requestId).getOrNull()
                        }
                        result?.let { requestStatus = it }
                        polling = false
                    }
                },
                enabled = !polling,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(14.dp),
                border = BorderStroke(1.dp, Brand.action.copy(alpha = 0.4f)),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Brand.action),
            ) {
                Text("Refresh status")
            }
            Spacer(Modifier.height(12.dp))
        }

        // This button is shown for every status, and navigation is left entirely to the caller
        // through onBackHome.
        Button(
            onClick = onBackHome,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Brand.action,
                contentColor = Brand.onAction,
            ),
            shape = RoundedCornerShape(14.dp),
        ) {
            Text(stringResource(R.string.topup_back_home))
        }

        Spacer(Modifier.height(24.dp))
    }
}
