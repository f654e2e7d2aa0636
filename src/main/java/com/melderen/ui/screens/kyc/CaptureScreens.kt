/*
 * Two camera steps of KYC, each built on the shared onboarding frame with a capture button. The
 * button's launcher opens the system camera preview contract, writes the returned bitmap to a JPEG
 * in app-private storage and passes that file's path to the view model. The ID step picks its hint
 * from the view model's chosen document type. The selfie step follows the view model's submitting
 * and error flows: a spinner while the submission runs, and a retry that calls submitKyc again
 * when it fails. Photos are written under fixed names, so a new capture of the same kind replaces
 * the earlier file.
 */
package com.melderen.ui.screens.kyc

import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melderen.R
import com.melderen.auth.AuthViewModel
import com.melderen.auth.IdType
import com.melderen.ui.screens.onboarding.OnboardingScaffold
import java.io.File

/** Photo of the chosen identity document, taken by the device camera. */
@Composable
fun IdCaptureScreen(viewModel: AuthViewModel) {
    val idType by viewModel.idType.collectAsState()
    // The name "id" gives the file kyc_id.jpg in filesDir, and onIdCaptured receives that path.
    val takePhoto = rememberCameraLauncher("id", viewModel::onIdCaptured)
    OnboardingScaffold(
        titleRes = R.string.id_capture_title,
        subtitleRes = R.string.id_capture_subtitle,
        onSkip = viewModel::devSkipFromKyc,
        onBack = viewModel::kycBack,
    ) {
        // PASSPORT and DRIVERS_LICENSE get their own hints; NATIONAL_ID and any other value of
        // idType fall to the national-ID hint.
        val hint = when (idType) {
            IdType.PASSPORT -> R.string.ob_id_capture_passport
            IdType.DRIVERS_LICENSE -> R.string.ob_id_capture_license
            else -> R.string.ob_id_capture_national
        }
        Text(stringResource(hint), style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(20.dp))
        CaptureButton(onClick = takePhoto)
    }
}

/** The selfie; once taken, both photos are sent and the screen waits for the server. */
@Composable
fun FaceCaptureScreen(viewModel: AuthViewModel) {
    val submitting by viewModel.kycSubmitting.collectAsState()
    val submitError by viewModel.kycSubmitError.collectAsState()
    val takePhoto = rememberCameraLauncher("selfie", viewModel::onSelfieCaptured)
    OnboardingScaffold(
        titleRes = R.string.face_capture_title,
        subtitleRes = R.string.face_capture_subtitle,
        onSkip = viewModel::devSkipFromKyc,
        onBack = viewModel::kycBack,
    ) {
        // While submitting, the early return leaves only the spinner and its label, so neither
        // capture nor retry can be pressed mid-request.
        if (submitting) {
            CircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 3.dp)
            Text(stringResource(R.string.kyc_submitting), modifier = Modifier.padding(top = 12.dp))
            return@OnboardingScaffold
        }
        // A failed submission shows the error text and a retry that calls submitKyc without
        // launching the camera; the capture button still follows, so the selfie can be retaken
        // instead.
        submitError?.let {
            Text(
                text = it,
                modifier = Modifier.padding(bottom = 12.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
            OutlinedButton(onClick = viewModel::submitKyc, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.try_again))
            }
            Spacer(Modifier.height(12.dp))
        }
        CaptureButton(onClick = takePhoto)
    }
}

@Composable
private fun CaptureButton(onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        shape = RoundedCornerShape(14.dp),
    ) {
        Text(stringResource(R.string.capture), fontWeight = FontWeight.Bold)
    }
}

/**
 * Asks the camera for a picture through the standard contract and hands on the path of the JPEG
 * written from it; a cancelled capture hands on nothing.
 */
@Composable
private fun rememberCameraLauncher(name: String, onSaved: (String) -> Unit): () -> Unit {
    val context = LocalContext.current
    // TakePicturePreview returns a small in-memory Bitmap, or null when the user backs out;
    // onSaved runs only for a real bitmap.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let { onSaved(saveJpeg(context, name, it)) }
    }
    // The contract's input type is Void?, so null is the only argument launch takes.
    return { launcher.launch(null) }
}

/**
 * Writes filesDir/kyc_<name>.jpg at JPEG quality 90, on the calling thread. outputStream truncates
 * an existing file, and use closes the stream even if compress throws.
 */
private fun saveJpeg(context: Context, name: String, bitmap: Bitmap): String {
    val file = File(context.filesDir, "kyc_$name.jpg")
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    return file.path
}
