/*
 * Settings tab with a dark-mode switch, the biometric switch and a sign-out button guarded by a
 * confirmation dialog; it also defines the SwitchRow that the onboarding screen uses. Dark mode
 * comes from the caller as isDarkTheme and onThemeToggle. The biometric value is collected from
 * the view model and written back through setBiometricEnabled, and sign-out runs only from the
 * dialog's confirm button.
 */
package com.melderen.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melderen.R
import com.melderen.auth.AuthViewModel

/** Settings tab: dark mode, the biometric preference and sign-out after confirming. */
@Composable
fun SettingsScreen(isDarkTheme: Boolean, onThemeToggle: (Boolean) -> Unit, viewModel: AuthViewModel) {
    val biometricEnabled by viewModel.biometricEnabled.collectAsState()
    // rememberSaveable keeps the dialog open across a configuration change such as rotation, where
    // plain remember would lose the flag.
    var confirmSignOut by rememberSaveable { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
        Text(
            text = stringResource(R.string.settings),
            modifier = Modifier.padding(bottom = 16.dp),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        // A null description leaves out the second text line, so this row shows its title alone.
        SwitchRow(stringResource(R.string.dark_mode), null, isDarkTheme, onThemeToggle)
        SwitchRow(
            title = stringResource(R.string.enable_biometric),
            description = stringResource(R.string.biometric_desc),
            checked = biometricEnabled,
            onCheckedChange = viewModel::setBiometricEnabled,
        )
        Spacer(Modifier.height(24.dp))
        OutlinedButton(onClick = { confirmSignOut = true }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.logout), color = MaterialTheme.colorScheme.error)
        }
    }
    // The dialog is declared outside the Column, but it opens in its own window, so its place in
    // the tree does not affect the layout. Confirming clears the flag before calling signOut.
    if (confirmSignOut) {
        AlertDialog(
            onDismissRequest = { confirmSignOut = false },
            text = { Text(stringResource(R.string.logout_confirm)) },
            confirmButton = {
                TextButton(onClick = {
                    confirmSignOut = false
                    viewModel.signOut()
                }) { Text(stringResource(R.string.yes)) }
            },
            dismissButton = {
                TextButton(onClick = { confirmSignOut = false }) { Text(stringResource(R.string.cancel)) }
            },
        )
    }
}

/** A setting that the whole row switches. */
@Composable
internal fun SwitchRow(title: String, description: String?, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable makes the whole row one switch target: a tap calls onCheckedChange with the
    // opposite of checked, so false becomes true. Role.Switch tells accessibility services what
    // kind of control the row is.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            description?.let {
                Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        // onCheckedChange is null, so the switch only displays the state and does not handle taps
        // itself. A tap on it falls to the row, so each tap toggles exactly once.
        Switch(checked = checked, onCheckedChange = null)
    }
}
