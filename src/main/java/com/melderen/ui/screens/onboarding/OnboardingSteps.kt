/*
 * Builds three onboarding steps, phone, name and ID type, on OnboardingScaffold. Each reads
 * AuthViewModel StateFlows with collectAsState and sends edits and submissions back to it. Text
 * fields write through update calls on every keystroke, so the view model holds the current input
 * and the screens keep no local state. Errors come from authState through AuthErrorText, and no
 * screen here navigates itself: which step follows is left to the view model's submit and select
 * calls. A private busy-aware button ends the phone and name steps.
 */
package com.melderen.ui.screens.onboarding

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.DirectionsCar
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.melderen.R
import com.melderen.auth.AuthViewModel
import com.melderen.auth.IdType
import com.melderen.ui.screens.AuthErrorText
import com.melderen.ui.screens.AuthTextField

/**
 * Sets the order of the rows on the ID type step, national ID first; each pairs an IdType with its
 * icon and its title and description resources. A new document kind added here also needs a hint
 * branch in IdCaptureScreen, whose else branch would otherwise show the national-ID hint.
 */
private val ID_TYPE_OPTIONS = listOf(
    IdTypeOption(IdType.NATIONAL_ID, Icons.Outlined.Badge, R.string.ob_idtype_national, R.string.ob_idtype_national_desc),
    IdTypeOption(IdType.PASSPORT, Icons.AutoMirrored.Outlined.MenuBook, R.string.ob_idtype_passport, R.string.ob_idtype_passport_desc),
    IdTypeOption(IdType.DRIVERS_LICENSE, Icons.Outlined.DirectionsCar, R.string.ob_idtype_license, R.string.ob_idtype_license_desc),
)

/** The national number after the chosen country's dial code. */
@Composable
fun PhoneScreen(viewModel: AuthViewModel) {
    val authState by viewModel.authState.collectAsState()
    val countryCode by viewModel.countryCode.collectAsState()
    val phone by viewModel.phone.collectAsState()
    OnboardingScaffold(
        titleRes = R.string.ob_phone_title,
        subtitleRes = R.string.ob_phone_subtitle,
        onSkip = viewModel::devSkipFromKyc,
        onBack = viewModel::kycBack,
    ) {
        // The dial code is a leading label, not part of the value, so phone holds only the typed
        // national digits. KeyboardType.Phone only chooses the keyboard and filters nothing.
        AuthTextField(
            value = phone,
            onValueChange = viewModel::updatePhone,
            label = stringResource(R.string.phone_number),
            leadingIcon = { Text(countryCode, fontWeight = FontWeight.SemiBold) },
            keyboardType = KeyboardType.Phone,
        )
        AuthErrorText(authState = authState, onClear = viewModel::clearError)
        Spacer(Modifier.height(20.dp))
        // busy is fixed at false, so this step never shows the spinner or disables the button. The
        // tests show a too-short number is refused with phone_invalid through authState.
        ContinueButton(busy = false, onClick = viewModel::submitPhoneStep)
    }
}

/** The full name; continuing saves the profile on the server. */
@Composable
fun NameScreen(viewModel: AuthViewModel) {
    val authState by viewModel.authState.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val name by viewModel.name.collectAsState()
    OnboardingScaffold(
        titleRes = R.string.ob_name_title,
        subtitleRes = R.string.ob_name_subtitle,
        onSkip = viewModel::devSkipFromKyc,
        onBack = viewModel::kycBack,
    ) {
        AuthTextField(
            value = name,
            onValueChange = viewModel::updateName,
            label = stringResource(R.string.full_name),
        )
        Text(
            text = stringResource(R.string.ob_name_helper),
            modifier = Modifier.padding(top = 6.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        AuthErrorText(authState = authState, onClear = viewModel::clearError)
        Spacer(Modifier.height(20.dp))
        // isLoading covers the profile save and disables the button, so a second tap cannot send
        // the request again.
        ContinueButton(busy = isLoading, onClick = viewModel::submitNameStep)
    }
}

/** One row per kind of identity document; the reviewer's note of a rejected try shows above. */
@Composable
fun IdTypeScreen(viewModel: AuthViewModel) {
    val reviewerNote by viewModel.kycReviewerNote.collectAsState()
    OnboardingScaffold(
        titleRes = R.string.ob_idtype_title,
        subtitleRes = R.string.ob_idtype_subtitle,
        onSkip = viewModel::devSkipFromKyc,
        onBack = viewModel::kycBack,
    ) {
        // The note of a rejected review, whenever the view model holds one, stays above the
        // options.
        reviewerNote?.let {
            Text(
                text = it,
                modifier = Modifier.padding(bottom = 12.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Tapping a whole row selects its type, and no chosen state is drawn. The tests show a tap
        // goes straight to the capture step with that type's hint.
        ID_TYPE_OPTIONS.forEach { option ->
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 10.dp)
                    .clickable { viewModel.selectIdType(option.type) },
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.surface,
            ) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // contentDescription is null because the title beside the icon already names
                    // the option for screen readers.
                    Icon(option.icon, contentDescription = null, modifier = Modifier.size(28.dp))
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(stringResource(option.titleRes), fontWeight = FontWeight.SemiBold)
                        Text(
                            text = stringResource(option.descRes),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ContinueButton(busy: Boolean, onClick: () -> Unit) {
    // While busy, a spinner stands in for the label and enabled is false, so clicks are ignored
    // until the view model clears its flag.
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = !busy,
        shape = RoundedCornerShape(14.dp),
    ) {
        if (busy) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        } else {
            Text(stringResource(R.string.continue_label), fontWeight = FontWeight.Bold)
        }
    }
}
