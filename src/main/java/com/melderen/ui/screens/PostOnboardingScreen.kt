/*
 * Last onboarding step: a switch for the biometric preference, then a button that finishes
 * onboarding. The switch reads the view model's biometricEnabled flow and writes through
 * setBiometricEnabled, so it shows the flow's value rather than local state. finishOnboarding is
 * called only when the button is tapped.
 */
package com.melderen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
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
import com.melderen.auth.AuthViewModel

/** After approval: the biometric preference, then into the app. */
@Composable
fun PostOnboardingScreen(viewModel: AuthViewModel) {
    val biometricEnabled by viewModel.biometricEnabled.collectAsState()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(24.dp),
    ) {
        Spacer(Modifier.height(32.dp))
        Text(
            text = stringResource(R.string.onboarding_title),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            text = stringResource(R.string.onboarding_subtitle),
            modifier = Modifier.padding(top = 6.dp, bottom = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The switch holds no state of its own. A tap calls setBiometricEnabled with the flipped
        // value, and the switch changes only once the biometricEnabled flow emits that value.
        SwitchRow(
            title = stringResource(R.string.enable_biometric),
            description = stringResource(R.string.biometric_desc),
            checked = biometricEnabled,
            onCheckedChange = viewModel::setBiometricEnabled,
        )
        // The weighted spacer takes all the leftover height, so the button sits at the bottom,
        // above the navigation bar padding. This works because the column does not scroll.
        Spacer(Modifier.weight(1f))
        Button(
            onClick = viewModel::finishOnboarding,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(14.dp),
        ) {
            Text(stringResource(R.string.done_setup), fontWeight = FontWeight.Bold)
        }
    }
}
