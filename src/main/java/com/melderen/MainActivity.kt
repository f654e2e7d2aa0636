/*
 * Hosts the whole app in one Compose tree and picks the screen from view-model state plus a few
 * saveable local flags. The activity draws edge to edge and keeps a dark-theme flag, seeded from
 * the system setting, that the Settings tab can flip through a callback. MelderenApp collects auth
 * and card flows, then chooses in a fixed priority: a spinner while auth is Initial or Loading, a
 * signed-in branch (onboarding, card issue, top-up, tabs) or a signed-out branch (onboarding,
 * Welcome, OTP). The top-up flow moves Sheet, Payment, Pending through saved ordinals.
 */
package com.melderen

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melderen.auth.AuthState
import com.melderen.auth.AuthViewModel
import com.melderen.auth.KycStage
import com.melderen.card.CardViewModel
import com.melderen.topup.AddMoneySheet
import com.melderen.topup.TopUpMethod
import com.melderen.topup.TopUpPaymentScreen
import com.melderen.topup.TopUpPendingScreen
import com.melderen.ui.screens.HomeScreen
import com.melderen.ui.screens.IssueCardScreen
import com.melderen.ui.screens.MyCardsScreen
import com.melderen.ui.screens.OtpScreen
import com.melderen.ui.screens.PostOnboardingScreen
import com.melderen.ui.screens.SettingsScreen
import com.melderen.ui.screens.WelcomeScreen
import com.melderen.ui.screens.kyc.FaceCaptureScreen
import com.melderen.ui.screens.kyc.IdCaptureScreen
import com.melderen.ui.screens.kyc.KycPendingScreen
import com.melderen.ui.screens.onboarding.CountrySelectScreen
import com.melderen.ui.screens.onboarding.IdTypeScreen
import com.melderen.ui.screens.onboarding.NameScreen
import com.melderen.ui.screens.onboarding.PhoneScreen
import com.melderen.ui.theme.MelderenTheme
import com.melderen.ui.theme.SlateLight

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both scrims are transparent for light and dark system modes, so content draws behind the
        // status and navigation bars; the Scaffold padding below keeps the tab content clear of
        // them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT)
        )
        setContent {
            val systemDarkTheme = isSystemInDarkTheme()
            // The system setting is only the first value; after recreation rememberSaveable
            // restores the stored flag, which then wins over the current system mode whether or
            // not the user toggled it.
            var isDarkTheme by rememberSaveable { mutableStateOf(systemDarkTheme) }

            MelderenTheme(darkTheme = isDarkTheme, dynamicColor = false) {
                MelderenApp(
                    isDarkTheme = isDarkTheme,
                    onThemeToggle = { isDarkTheme = it }
                )
            }
        }
    }
}

/**
 * Signed-out screens; Otp is entered only by the otpSent effect and left through the OTP back
 * action or the auth-state reset effect.
 */
private enum class AuthStep {
    Welcome, Otp, Terms
}

// A top-up step ordinal of -1 means no top-up flow is shown.
private enum class TopUpStep {
    /**
     * Values are stored and compared by ordinal, so reordering or inserting entries changes what a
     * saved ordinal means after restore.
     */
    Sheet, Payment, Pending
}

/**
 * Exhaustive when over KycStage, so adding a stage fails to compile until it gets a screen here.
 */
@Composable
private fun OnboardingStepScreen(stage: KycStage, viewModel: AuthViewModel) {
    when (stage) {
        KycStage.CountrySelect -> CountrySelectScreen(viewModel)
        KycStage.Phone -> PhoneScreen(viewModel)
        KycStage.Name -> NameScreen(viewModel)
        KycStage.IdType -> IdTypeScreen(viewModel)
        KycStage.IdCapture -> IdCaptureScreen(viewModel)
        KycStage.FaceCapture -> FaceCaptureScreen(viewModel)
        KycStage.Pending -> KycPendingScreen(viewModel)
    }
}

@Composable
fun MelderenApp(
    isDarkTheme: Boolean,
    onThemeToggle: (Boolean) -> Unit,
) {
    // viewModel() with no owner given uses the nearest ViewModelStoreOwner, here the activity, so
    // both view models outlive configuration changes and are shared by every screen they are
    // passed to.
    val authViewModel: AuthViewModel = viewModel()
    val authState by authViewModel.authState.collectAsState()
    val otpSent by authViewModel.otpSent.collectAsState()
    val justRegistered by authViewModel.justRegistered.collectAsState()
    val kycStage by authViewModel.kycStage.collectAsState()
    val devBypass by authViewModel.devBypassAuth.collectAsState()
    val cardViewModel: CardViewModel = viewModel()
    val cardUiState by cardViewModel.cardUiState.collectAsState()
    val userCards by cardViewModel.cards.collectAsState()
    // Index into BottomTab.entries, 0 being Home; it is kept while issue-card or top-up screens
    // cover the tabs, so closing them returns to the same tab.
    var selectedTab by rememberSaveable { mutableStateOf(0) }
    var showIssueCard by rememberSaveable { mutableStateOf(false) }
    var authStep by rememberSaveable { mutableStateOf(AuthStep.Welcome) }
    // -1 means no top-up step, otherwise a TopUpStep ordinal. The method ordinal is set when a
    // method is picked in the sheet and is never cleared, so it keeps the last method after the
    // flow closes.
    var topUpStepOrdinal by rememberSaveable { mutableStateOf(-1) }
    var topUpMethodOrdinal by rememberSaveable { mutableStateOf(-1) }
    // Filled by the payment screen's onSubmitted; a blank value reaches the pending screen as
    // null.
    var topUpRequestId by rememberSaveable { mutableStateOf("") }

    // Only moves forward: otpSent turning false does not leave the Otp step, which the back action
    // and the reset effect below handle.
    LaunchedEffect(otpSent) {
        if (otpSent) {
            authStep = AuthStep.Otp
        }
    }

    // On each switch to Unauthenticated, the onboarding flow is reset and the auth screens restart
    // from Welcome, so a sign-out does not leave the OTP step showing. A cleared error while a code
    // is out (a wrong code being retyped) is no sign-out and stays on the OTP step.
    LaunchedEffect(authState) {
        // The effect also runs on first composition, so if the first observed state is
        // Unauthenticated with no code sent, resetFlow is called once right away.
        if (authState is AuthState.Unauthenticated && !otpSent) {
            authViewModel.resetFlow()
            authStep = AuthStep.Welcome
        }
    }

    when {
        // Checked first, so a Loading state hides whatever screen is in progress, including
        // onboarding, OTP or top-up, until it settles.
        authState is AuthState.Initial || authState is AuthState.Loading -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        }
        // Initial and Loading are taken above, so without devBypass this branch is reached only
        // for Authenticated, the one AuthState subclass left besides Unauthenticated and Error.
        devBypass || (
        authState !is AuthState.Unauthenticated
        && authState !is AuthState.Error
        ) -> {
            // Full-screen flows win in this order: onboarding stage, post-onboarding, card issue,
            // top-up payment, top-up pending, then the tabs; the signed-out branch checks
            // justRegistered before kycStage instead.
            if (kycStage != null) {
                // kycStage is a delegated local, so Kotlin cannot smart-cast it after the null
                // check; !! reads the value just checked.
                OnboardingStepScreen(kycStage!!, authViewModel)
            } else if (justRegistered) {
                PostOnboardingScreen(authViewModel)
            } else if (showIssueCard) {
                // onBack only clears the flag; selectedTab is untouched, so the user lands on the
                // tab they left.
                IssueCardScreen(
                    viewModel = cardViewModel,
                    uiState = cardUiState,
                    onBack = { showIssueCard = false },
                )
            } else if (topUpStepOrdinal == TopUpStep.Payment.ordinal && topUpMethodOrdinal >= 0) {
                // Back and done both end the flow with -1; submitting keeps the method, stores the
                // request id and advances to Pending.
                TopUpPaymentScreen(
                    method = TopUpMethod.entries[topUpMethodOrdinal],
                    onBack = {
                        topUpStepOrdinal = -1
                    },
                    onSubmitted = { requestId ->
                        topUpRequestId = requestId
                        topUpStepOrdinal = TopUpStep.Pending.ordinal
                    },
                    onDone = { topUpStepOrdinal = -1 },
                )
            } else if (topUpStepOrdinal == TopUpStep.Pending.ordinal && topUpMethodOrdinal >= 0) {
                // Leaving this screen only resets the step; topUpRequestId keeps its value until
                // the next submission overwrites it.
                TopUpPendingScreen(
                    method = TopUpMethod.entries[topUpMethodOrdinal],
                    requestId = topUpRequestId.takeIf { it.isNotBlank() },
                    onBackHome = { topUpStepOrdinal = -1 },
                )
            } else {
                Scaffold(
                    modifier = Modifier.fillMaxSize(),
                    bottomBar = {
                        NavigationBar(
                            containerColor = MaterialTheme.colorScheme.background,
                            tonalElevation = 0.dp,
                        ) {
                            // Items follow BottomTab declaration order and selectedTab stores the
                            // loop index, so reordering the enum changes which tab a saved index
                            // opens.
                            BottomTab.entries.forEachIndexed { index, tab ->
                                NavigationBarItem(
                                    selected = selectedTab == index,
                                    onClick = { selectedTab = index },
                                    icon = {
                                        Icon(
                                            if (selectedTab == index) tab.selectedIcon else tab.unselectedIcon,
                                            contentDescription = stringResource(tab.labelRes),
                                            modifier = Modifier.size(24.dp),
                                        )
                                    },
                                    label = {
                                        Text(stringResource(tab.labelRes), style = MaterialTheme.typography.labelSmall)
                                    },
                                    colors = NavigationBarItemDefaults.colors(
                                        selectedIconColor = MaterialTheme.colorScheme.primary,
                                        selectedTextColor = MaterialTheme.colorScheme.primary,
                                        unselectedIconColor = SlateLight,
                                        unselectedTextColor = SlateLight,
                                        indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.14f),
                                    ),
                                )
                            }
                        }
                    },
                    containerColor = MaterialTheme.colorScheme.background,
                ) { padding ->
                    Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                        // selectedTab is only ever assigned an index from the loop above, so this
                        // lookup stays within entries.
                        when (BottomTab.entries[selectedTab]) {
                            // Both card callbacks just select the card; freeze and delete are
                            // passed straight through as card view model references.
                            BottomTab.Home -> HomeScreen(
                                cards = userCards,
                                onAddCard = { showIssueCard = true },
                                onTopUp = { topUpStepOrdinal = TopUpStep.Sheet.ordinal },
                                onCardSelect = { selectedCard ->
                                    cardViewModel.selectCard(selectedCard)
                                },
                                onCardClick = { clickedCard ->
                                    cardViewModel.selectCard(clickedCard)
                                },
                                onToggleFreeze = cardViewModel::toggleFreeze,
                                onDeleteCard = cardViewModel::deleteCard,
                            )
                            BottomTab.Cards -> MyCardsScreen(
                                viewModel = cardViewModel,
                                cardState = cardUiState,
                                onAddCard = { showIssueCard = true },
                            )
                            BottomTab.Settings -> SettingsScreen(
                                isDarkTheme = isDarkTheme,
                                onThemeToggle = onThemeToggle,
                                viewModel = authViewModel,
                            )
                        }
                        // Drawn inside the tab Box, over the current tab, only during the Sheet
                        // step. Choosing a method stores its ordinal before the step changes, so
                        // the next recomposition finds a method set and the Payment branch above
                        // replaces the whole scaffold.
                        if (topUpStepOrdinal == TopUpStep.Sheet.ordinal) {
                            AddMoneySheet(
                                onDismiss = { topUpStepOrdinal = -1 },
                                onSelect = { method ->
                                    topUpMethodOrdinal = method.ordinal
                                    topUpStepOrdinal = TopUpStep.Payment.ordinal
                                },
                            )
                        }
                    }
                }
            }
        }
        else -> {
            // Reached for Unauthenticated or Error when devBypass is off. justRegistered wins over
            // kycStage here, the reverse of the signed-in branch; with neither set, authStep picks
            // Welcome or OTP.
            if (justRegistered) {
                PostOnboardingScreen(authViewModel)
            } else if (kycStage != null) {
                OnboardingStepScreen(kycStage!!, authViewModel)
            } else {
                when (authStep) {
                    AuthStep.Welcome -> WelcomeScreen(authViewModel)
                    // Back clears OTP state and any error, restarts the onboarding flow, then sets
                    // Welcome explicitly, because the otpSent effect above never moves the step
                    // backward.
                    AuthStep.Otp -> OtpScreen(
                        viewModel = authViewModel,
                        onBack = {
                            authViewModel.resetOtpStateForBack()
                            authViewModel.clearError()
                            authViewModel.resetFlow()
                            authStep = AuthStep.Welcome
                        },
                    )
                    AuthStep.Terms -> {}
                }
            }
        }
    }
}
