/*
 * Sign-in entry screen with an e-mail field, an error line and a button that requests a code. It
 * collects authState, isLoading and email from the view model. The field writes back through
 * updateEmail, the button calls checkEmail, and a tap on the error calls clearError. A development
 * skip button at the end of the top row calls devSkipFromWelcome and appears only while DevFlags
 * is enabled.
 */
package com.melderen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.melderen.R
import com.melderen.auth.AuthViewModel

/**
 * Sign-in entry: the e-mail that a code is sent to.
 */
@Composable
fun WelcomeScreen(viewModel: AuthViewModel) {
    // The three flows are collected separately, so the loading flag drives the button
    // independently of authState, and the error line and the spinner come from different values.
    val authState by viewModel.authState.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val email by viewModel.email.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp),
    ) {
        // Arrangement.End pushes the skip button to the end edge, which is the left edge in
        // right-to-left layouts. With the flag off, the row has no children and takes no height.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            DevSkipButton(onClick = viewModel::devSkipFromWelcome)
        }
        Spacer(Modifier.height(32.dp))
        Text(
            text = stringResource(R.string.auth_unified_title),
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            text = stringResource(R.string.auth_unified_subtitle),
            modifier = Modifier.padding(top = 6.dp, bottom = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        AuthTextField(
            value = email,
            onValueChange = viewModel::updateEmail,
            label = stringResource(R.string.email),
            leadingIcon = { Icon(Icons.Outlined.Email, contentDescription = null) },
            keyboardType = KeyboardType.Email,
        )
        AuthErrorText(authState = authState, onClear = viewModel::clearError)
        Spacer(Modifier.height(20.dp))
        // While isLoading is true, the button is disabled and shows an onPrimary spinner instead
        // of its label, so repeated taps do not call checkEmail again. The e-mail field stays
        // editable in the meantime.
        Button(
            onClick = viewModel::checkEmail,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            enabled = !isLoading,
            shape = RoundedCornerShape(14.dp),
        ) {
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(stringResource(R.string.send_code_cta), fontWeight = FontWeight.Bold)
            }
        }
    }
}
