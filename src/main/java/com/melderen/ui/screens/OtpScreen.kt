/*
 * Shows the one-time-code verification screen for either the phone or the email stage. It reads
 * every piece of state from the AuthViewModel flows, and it sends code edits, verify, resend, back
 * and error clearing back to the view model. OtpScreen collects those flows and picks which
 * destination to show from the current stage. It then lays out a header, the code input, the
 * verify button and a resend row. OtpCodeInput draws six digit boxes over an invisible text field
 * that takes the keyboard input and keeps only digits. Verification can start in three ways:
 * automatically when the code reaches full length, from the keyboard's Done action, or from the
 * Verify button.
 */
package com.melderen.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melderen.R
import com.melderen.auth.AuthState
import com.melderen.auth.AuthViewModel
import com.melderen.auth.OtpStage

/**
 * Sets the number of digit boxes, the length that input is cut to, and the length that enables
 * verification and auto-submit, so changing it changes all four together.
 */
private const val OTP_LENGTH = 6

@Composable
fun OtpScreen(viewModel: AuthViewModel, onBack: () -> Unit) {
    // Each collectAsState recomposes the screen when its flow emits, so the layout below always
    // reflects the view model's latest values.
    val authState by viewModel.authState.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val targetPhone by viewModel.targetPhone.collectAsState()
    val email by viewModel.email.collectAsState()
    val otpStage by viewModel.otpStage.collectAsState()
    val otp by viewModel.otp.collectAsState()
    val resendSeconds by viewModel.resendSeconds.collectAsState()
    // Any stage other than EmailVerification is treated as the phone stage, so destination falls
    // back to targetPhone.
    val isEmailStage = otpStage == OtpStage.EmailVerification
    val destination = if (isEmailStage) email else targetPhone
    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp),
    ) {
        Spacer(Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The back arrow and the "change email/phone" link below both call the same onBack
            // callback.
            IconButton(onClick = onBack) {
                BackArrowIcon(tint = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Spacer(Modifier.weight(1f))
            DevSkipButton(onClick = viewModel::devSkipFromOtp)
        }
        Spacer(Modifier.height(16.dp))

        Text(
            text = stringResource(R.string.otp_title),
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Row(
            modifier = Modifier.padding(top = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = stringResource(R.string.otp_sent_to) + " ",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Lays the destination out left-to-right even in right-to-left locales, so a phone
            // number or address keeps its usual reading order beside the localized label.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                Text(
                    text = destination,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        TextButton(onClick = onBack, contentPadding = PaddingValues(0.dp)) {
            // The link text follows the stage, but the action is onBack in both cases.
            Text(
                text = stringResource(
                    if (isEmailStage) R.string.change_email else R.string.change_phone,
                ),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(24.dp))

        // Any AuthState.Error turns every box's border to the error colour. onComplete clears
        // focus first so the keyboard closes before verifyOtp runs.
        OtpCodeInput(
            value = otp,
            onValueChange = viewModel::updateOtp,
            isError = authState is AuthState.Error,
            onComplete = {
                focusManager.clearFocus()
                viewModel.verifyOtp()
            },
        )
        // Shows the current error, if there is one, with viewModel.clearError passed in as the way
        // to clear it.
        AuthErrorText(authState = authState, onClear = viewModel::clearError)
        Spacer(Modifier.height(20.dp))

        // Input is cut to OTP_LENGTH digits, so a length of six means a full code. For example,
        // "12345" leaves the button disabled, and "123456" enables it unless a request is loading.
        val canVerify = !isLoading && otp.length == OTP_LENGTH
        Button(
            onClick = viewModel::verifyOtp,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            enabled = canVerify,
            shape = RoundedCornerShape(14.dp),
        ) {
            // While loading, a spinner replaces the label, and canVerify has already disabled the
            // button, so a second tap can't resend the request.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = stringResource(R.string.verify),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
        Spacer(Modifier.height(16.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            Text(
                text = stringResource(R.string.didnt_get_code),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // A positive resendSeconds shows the countdown text. At zero or below, the resend
            // button appears, and it is disabled while a request is loading.
            if (resendSeconds > 0) {
                Text(
                    text = stringResource(R.string.resend_in, resendSeconds),
                    modifier = Modifier.padding(start = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                TextButton(
                    onClick = viewModel::resendOtp,
                    enabled = !isLoading,
                ) {
                    Text(
                        text = stringResource(R.string.resend_code),
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Displays value as six boxes and reports edits through onValueChange. It calls onComplete when
 * the code becomes full.
 */
@Composable
private fun OtpCodeInput(
    value: String,
    onValueChange: (String) -> Unit,
    isError: Boolean,
    onComplete: () -> Unit,
) {
    // The focus requester is remembered so the same instance stays attached to the hidden field
    // across recompositions.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested only once, when the input first enters composition,
    // which lets the keyboard open without a tap.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Restarts only when value changes. Reaching six digits submits once, and a value that stays
    // at six does not submit again. Deleting and retyping the last digit submits again.
    LaunchedEffect(value) { if (value.length == OTP_LENGTH) onComplete() }

    // Forces left-to-right so the first digit sits in the leftmost box in every locale, matching
    // the index order used below.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(7.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Every box reads the same value string, and nothing else holds per-box state.
                repeat(OTP_LENGTH) { index ->
                    val digit = value.getOrNull(index)
                    // Only the box at the next typing position is marked active. With "123", box
                    // index 3 (the fourth) is highlighted. With six digits, no index equals the
                    // length, so no box is highlighted.
                    val isActive = value.length == index
                    // Error takes precedence over the active highlight, and all other boxes have
                    // no visible border.
                    val borderColor = when {
                        isError -> MaterialTheme.colorScheme.error
                        isActive -> MaterialTheme.colorScheme.primary
                        else -> Color.Transparent
                    }
                    // The translucent fill and the border share one rounded shape so the outline
                    // follows the background's corners.
                    Box(
                        modifier = Modifier
                            .size(width = 44.dp, height = 52.dp)
                            .background(
                                MaterialTheme.colorScheme.surfaceContainerHighest.copy(alpha = 0.55f),
                                RoundedCornerShape(12.dp),
                            )
                            .border(1.5.dp, borderColor, RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = digit?.toString().orEmpty(),
                            color = MaterialTheme.colorScheme.onBackground,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                    }
                }
            }
            // The Done action submits only when the code is full. Done on a partial code does
            // nothing and leaves the keyboard open. It is remembered with value and onComplete as
            // keys so it never checks an outdated length.
            val onDone: KeyboardActionScope.() -> Unit = remember(value, onComplete) {
                { if (value.length == OTP_LENGTH) onComplete() }
            }
            // Keeps only digits and then cuts the result to six. A paste of "12-34 567" becomes
            // "1234567" and then "123456". A paste with no digits yields an empty string, which
            // clears the code.
            val onInput: (String) -> Unit = remember(onValueChange) {
                { input -> onValueChange(input.filter(Char::isDigit).take(OTP_LENGTH)) }
            }
            // Invisible field laid over the digit boxes that captures keyboard input.
            BasicTextField(
                value = value,
                onValueChange = onInput,
                modifier = Modifier
                    .matchParentSize()
                    .focusRequester(focusRequester),
                textStyle = TextStyle(
                    color = Color.Transparent,
                    fontSize = 1.sp,
                    textAlign = TextAlign.Center,
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = onDone,
                ),
                singleLine = true,
                cursorBrush = SolidColor(Color.Transparent),
            )
        }
    }
}
