/*
 * Drives the sign-in and onboarding screens: an emailed-code login, then a KYC flow of country,
 * phone, name, ID type, ID photo, selfie and a pending review. Screens read the exposed StateFlows
 * and call the public methods. Each method validates local input, then launches a coroutine in
 * viewModelScope that calls AuthRepository and writes the outcome back into the flows. authState
 * carries Initial, Unauthenticated, Authenticated or Error, while kycStage picks the onboarding
 * screen and is null outside the flow. A cached session is restored at construction, and both that
 * restore and code verification run the same post-login gating to choose the starting KYC stage.
 */
package com.melderen.auth

import android.app.Application
import android.content.Context
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.melderen.R
import com.melderen.net.ApiException
import com.melderen.net.ApiUser
import com.melderen.net.ReceiptEncoder
import com.melderen.net.SessionStore
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Takes the Application so it can resolve string resources and open shared preferences; the
 * session store and repository live as long as the view model.
 */
class AuthViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val NAME_MIN_CHARS = 2
        private const val NAME_MAX_CHARS = 100
        private const val PHONE_MIN_DIGITS = 8
        private const val PHONE_MAX_DIGITS = 15
        private const val KEY_BIOMETRIC = "biometric_enabled"
    }

    private val sessionStore = SessionStore(application)
    private val repository = AuthRepository(sessionStore = sessionStore)

    /**
     * Starts at Initial until restoreSession finishes, so screens can tell a restore in progress
     * from a signed-out user.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Initial)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // Data for current flow
    private val _email = MutableStateFlow("")
    val email: StateFlow<String> = _email.asStateFlow()

    /**
     * Null until a code is verified; the new-user flag returned with the verified user then picks
     * NewUser or ExistingUser.
     */
    private val _routeTarget = MutableStateFlow<RouteTarget?>(null)
    val routeTarget: StateFlow<RouteTarget?> = _routeTarget.asStateFlow()

    private val _otpStage = MutableStateFlow(OtpStage.EmailVerification)
    val otpStage: StateFlow<OtpStage> = _otpStage.asStateFlow()

    // KYC flow state
    private val _kycStage = MutableStateFlow<KycStage?>(null)
    val kycStage: StateFlow<KycStage?> = _kycStage.asStateFlow()

    /**
     * Default country pair; resetFlow writes the same two values back, so both places must change
     * together.
     */
    private val _countryIso = MutableStateFlow("SD")
    val countryIso: StateFlow<String> = _countryIso.asStateFlow()
    private val _countryCode = MutableStateFlow("+249")
    val countryCode: StateFlow<String> = _countryCode.asStateFlow()

    /**
     * Holds national digits only, at most PHONE_MAX_DIGITS of them, as produced by updatePhone.
     */
    private val _phone = MutableStateFlow("")
    val phone: StateFlow<String> = _phone.asStateFlow()

    private val _name = MutableStateFlow("")
    val name: StateFlow<String> = _name.asStateFlow()

    private val _idType = MutableStateFlow<IdType?>(null)
    val idType: StateFlow<IdType?> = _idType.asStateFlow()

    /**
     * Plain fields rather than flows because no screen observes them; they only feed submitKyc and
     * are cleared by retryKyc and resetFlow.
     */
    private var idImagePath: String? = null
    private var selfieImagePath: String? = null

    private val _kycSubmitting = MutableStateFlow(false)
    val kycSubmitting: StateFlow<Boolean> = _kycSubmitting.asStateFlow()

    private val _kycSubmitError = MutableStateFlow<String?>(null)
    val kycSubmitError: StateFlow<String?> = _kycSubmitError.asStateFlow()

    /**
     * Last status read from the backend, or set locally: PENDING after a successful submit, NONE
     * on retry.
     */
    private val _kycBackendStatus = MutableStateFlow("PENDING")
    val kycBackendStatus: StateFlow<String> = _kycBackendStatus.asStateFlow()

    private val _kycReviewerNote = MutableStateFlow<String?>(null)
    val kycReviewerNote: StateFlow<String?> = _kycReviewerNote.asStateFlow()

    private val _kycStatusChecking = MutableStateFlow(false)
    val kycStatusChecking: StateFlow<Boolean> = _kycStatusChecking.asStateFlow()

    // OTP validation
    private val _otp = MutableStateFlow("")
    val otp: StateFlow<String> = _otp.asStateFlow()

    private val _otpSent = MutableStateFlow(false)
    val otpSent: StateFlow<Boolean> = _otpSent.asStateFlow()

    private val _targetPhone = MutableStateFlow("")
    val targetPhone: StateFlow<String> = _targetPhone.asStateFlow()

    /**
     * Seconds left before resendOtp may request again; 0 means a resend is allowed.
     */
    private val _resendSeconds = MutableStateFlow(0)
    val resendSeconds: StateFlow<Int> = _resendSeconds.asStateFlow()
    private var resendJob: Job? = null

    private val prefs = application.getSharedPreferences("melderen_prefs", Context.MODE_PRIVATE)

    /**
     * Set when the backend reports APPROVED or the dev skip passes Pending; completeOnboarding
     * clears it.
     */
    private val _justRegistered = MutableStateFlow(false)
    val justRegistered: StateFlow<Boolean> = _justRegistered.asStateFlow()

    private val _devBypassAuth = MutableStateFlow(false)
    val devBypassAuth: StateFlow<Boolean> = _devBypassAuth.asStateFlow()

    /**
     * Read once from shared preferences at construction; setBiometricEnabled keeps the flow and
     * the preference in step.
     */
    private val _biometricEnabled = MutableStateFlow(prefs.getBoolean(KEY_BIOMETRIC, false))
    val biometricEnabled: StateFlow<Boolean> = _biometricEnabled.asStateFlow()

    /**
     * Runs at construction, so authState leaves Initial without any screen asking.
     */
    init {
        restoreSession()
    }

    /** Resume a cached session on launch and resolve where the user should land. */
    private fun restoreSession() {
        viewModelScope.launch {
            val user = repository.restoreSession()
            if (user == null) {
                _authState.value = AuthState.Unauthenticated
                return@launch
            }
            // Filled before Authenticated is emitted, so screens that react to it already see the
            // user's email, name and phone.
            _email.value = user.email
            _name.value = user.fullName.orEmpty()
            user.phone?.let { _targetPhone.value = it }
            // Gating runs before the Authenticated value is set, so the KYC stage is already
            // chosen when observers react.
            applyPostLoginGating(user)
            _authState.value = AuthState.Authenticated(user)
        }
    }

    /**
     * Decides which KYC stage an authenticated user should see based on the
     * backend. An incomplete profile enters the KYC flow at country selection;
     * otherwise the backend KYC status picks the stage, and any other status
     * leaves the stage unchanged. A status that can't be read holds the user
     * at Pending, whose refresh reads it again.
     */
    private suspend fun applyPostLoginGating(user: ApiUser) {
        // Blank strings count as missing, so a name of spaces alone sends the user back to country
        // selection.
        val profileComplete = !user.fullName.isNullOrBlank() && !user.phone.isNullOrBlank()
        if (!profileComplete) {
            _kycStage.value = KycStage.CountrySelect
            return
        }
        // getOrNull turns every failure of the status call into null, whatever its cause.
        val status = repository.kycStatus().getOrNull() ?: run {
            _kycStage.value = KycStage.Pending
            return
        }
        _kycBackendStatus.value = status.status
        when (status.status) {
            "PENDING" -> _kycStage.value = KycStage.Pending
            "NONE" -> _kycStage.value = KycStage.IdType
            "REJECTED" -> {
                _kycReviewerNote.value = status.reviewerNote
                _kycStage.value = KycStage.IdType
            }
        }
    }

    fun updateEmail(value: String) {
        // Trimmed on every change so that validation and the request never see leading or trailing
        // spaces.
        _email.value = value.trim()
        clearError()
    }

    fun updateName(value: String) {
        _name.value = value
        clearError()
    }

    fun updatePhone(value: String) {
        // Example: input "+249 91-2" keeps its digits only, giving "249912"; input longer than 15
        // digits is cut to the first 15.
        _phone.value = value.filter { it.isDigit() }.take(PHONE_MAX_DIGITS)
        clearError()
    }

    /** Full E.164 number: country dial code + national digits. */
    fun fullPhoneNumber(): String = _countryCode.value + _phone.value.removePrefix("0")

    fun updateOtp(value: String) {
        // At most six digits are kept, so verifyOtp only has to reject codes that are too short.
        _otp.value = value.filter { it.isDigit() }.take(6)
        clearError()
    }

    fun checkEmail() {
        val emailVal = _email.value
        // Both checks run synchronously before any coroutine starts, so invalid input never
        // reaches the repository.
        if (emailVal.isBlank()) {
            setError(R.string.email_required)
            return
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(emailVal).matches()) {
            setError(R.string.email_invalid)
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            // An Arabic default locale selects ar; every other language falls back to en.
            val lang = if (Locale.getDefault().language == "ar") "ar" else "en"
            // On success the stage returns to email verification, the code box is cleared and the
            // 60 second cooldown starts; a failure becomes an Error state through getErrorMessage.
            repository.requestCode(_email.value, lang)
                .onSuccess {
                    _otpStage.value = OtpStage.EmailVerification
                    _otpSent.value = true
                    _otp.value = ""
                    startResendTimer()
                }
                .onFailure { _authState.value = AuthState.Error(getErrorMessage(it)) }
            // Cleared on both paths because the result handlers run inline before this line.
            _isLoading.value = false
        }
    }

    /** Re-request a code for the same email; respects the resend cooldown. */
    fun resendOtp() {
        // While the countdown is above zero the call does nothing; at zero it repeats the full
        // checkEmail validation and request.
        if (_resendSeconds.value > 0) return
        checkEmail()
    }

    fun verifyOtp() {
        val otpVal = _otp.value
        // No request is sent for a partial code; the error is shown at once.
        if (otpVal.length < 6) {
            setError(R.string.otp_incomplete)
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            repository.verifyCode(_email.value, otpVal)
                .onSuccess { (user, isNew) ->
                    _name.value = user.fullName.orEmpty()
                    // A new user and an existing one can both still be sent into KYC by the gating
                    // below.
                    _routeTarget.value = if (isNew) RouteTarget.NewUser else RouteTarget.ExistingUser
                    applyPostLoginGating(user)
                    _authState.value = AuthState.Authenticated(user)
                    // Runs after the Authenticated state is set, and also cancels the resend
                    // countdown.
                    resetOtpState()
                }
                .onFailure { _authState.value = AuthState.Error(getErrorMessage(it)) }
            _isLoading.value = false
        }
    }

    /**
     * Cancelling the job stops the countdown, and resendSeconds is zeroed here because a cancelled
     * loop never reaches its final write of 0.
     */
    private fun resetOtpState() {
        _otp.value = ""
        _otpSent.value = false
        resendJob?.cancel()
        _resendSeconds.value = 0
    }

    /** Clears the OTP entry and resend timer when leaving the OTP screen. */
    fun resetOtpStateForBack() = resetOtpState()

    /**
     * Returns every onboarding and KYC field to its starting value. Email, the biometric setting,
     * justRegistered, isLoading and authState are left as they are, so callers such as signOut
     * reset those themselves.
     */
    fun resetFlow() {
        resetOtpState()
        _routeTarget.value = null
        _targetPhone.value = ""
        _phone.value = ""
        _name.value = ""
        _otpStage.value = OtpStage.EmailVerification
        _devBypassAuth.value = false
        _kycStage.value = null
        _countryIso.value = "SD"
        _countryCode.value = "+249"
        _idType.value = null
        idImagePath = null
        selfieImagePath = null
        _kycSubmitting.value = false
        _kycSubmitError.value = null
        _kycBackendStatus.value = "PENDING"
        _kycReviewerNote.value = null
        _kycStatusChecking.value = false
    }

    private fun startResendTimer() {
        // Cancelling first keeps a single countdown running when a code is sent again.
        resendJob?.cancel()
        resendJob = viewModelScope.launch {
            // Example: the value reads 60 at once, 59 after one second and 1 after 59 seconds; the
            // final write of 0 comes one second later.
            for (i in 60 downTo 1) {
                _resendSeconds.value = i
                delay(1000)
            }
            _resendSeconds.value = 0
        }
    }

    fun selectCountry(iso: String, dialCode: String) {
        _countryIso.value = iso
        _countryCode.value = dialCode
        _kycStage.value = KycStage.Phone
    }

    fun submitPhoneStep() {
        // Length is checked on the stored national digits, before any leading zero is dropped: 8
        // to 15 digits pass.
        if (_phone.value.length !in PHONE_MIN_DIGITS..PHONE_MAX_DIGITS) {
            setError(R.string.phone_invalid)
            return
        }
        _kycStage.value = KycStage.Name
    }

    fun submitNameStep() {
        val nameVal = _name.value.trim()
        // The trimmed length must be 2 to 100 characters; for example " A " trims to one character
        // and fails.
        if (nameVal.length !in NAME_MIN_CHARS..NAME_MAX_CHARS) {
            setError(R.string.name_required)
            return
        }
        // A profile update needs a signed-in user, so without one a generic error is shown and
        // nothing is sent.
        if (repository.getCurrentUser() == null) {
            setError(R.string.generic_error)
            return
        }
        viewModelScope.launch {
            _isLoading.value = true
            // The full number with its dial code is sent; values the server returns take priority
            // over the local ones.
            repository.updateProfile(nameVal, fullPhoneNumber())
                .onSuccess { user ->
                    _name.value = user.fullName ?: nameVal
                    _targetPhone.value = user.phone ?: fullPhoneNumber()
                    _kycStage.value = KycStage.IdType
                }
                .onFailure { _authState.value = AuthState.Error(getErrorMessage(it)) }
            _isLoading.value = false
        }
    }

    fun selectIdType(type: IdType) {
        _idType.value = type
        _kycStage.value = KycStage.IdCapture
    }

    fun onIdCaptured(path: String) {
        idImagePath = path
        _kycStage.value = KycStage.FaceCapture
    }

    fun onSelfieCaptured(path: String) {
        selfieImagePath = path
        submitKyc()
    }

    /**
     * Encodes the captured photos off the main thread and submits them. Stays
     * on the FaceCapture screen (with [kycSubmitting]) until the backend
     * confirms; only then advances to Pending.
     */
    fun submitKyc() {
        // While a submit is running, repeat calls such as a second selfie capture return at once.
        if (_kycSubmitting.value) return
        // Copied into locals so the coroutine works on this snapshot even if the capture fields
        // change later.
        val idPath = idImagePath
        val selfiePath = selfieImagePath
        val idKind = _idType.value
        // A missing photo or ID type, or a blank country, shows the error without sending, and the
        // stage stays on FaceCapture.
        if (idPath == null || selfiePath == null || idKind == null || _countryIso.value.isBlank()) {
            _kycSubmitError.value = getApplication<Application>().getString(R.string.kyc_submit_error)
            return
        }
        viewModelScope.launch {
            _kycSubmitting.value = true
            _kycSubmitError.value = null
            // Both files are encoded on the IO dispatcher, one after the other; a null result from
            // either stops the submit with the same error.
            val idBase64 = withContext(Dispatchers.IO) { ReceiptEncoder.encodeFile(idPath) }
            val selfieBase64 = withContext(Dispatchers.IO) { ReceiptEncoder.encodeFile(selfiePath) }
            if (idBase64 == null || selfieBase64 == null) {
                _kycSubmitting.value = false
                _kycSubmitError.value = getApplication<Application>().getString(R.string.kyc_submit_error)
                return@launch
            }
            repository.submitKyc(_countryIso.value, idKind.apiValue, idBase64, selfieBase64)
                .onSuccess {
                    _kycSubmitting.value = false
                    _kycBackendStatus.value = "PENDING"
                    _kycStage.value = KycStage.Pending
                }
                .onFailure {
                    _kycSubmitting.value = false
                    // Only an IOException is reported as a network problem; every other failure,
                    // API errors included, gets the KYC submit message.
                    _kycSubmitError.value = if (it is IOException) {
                        getApplication<Application>().getString(R.string.network_error_msg)
                    } else {
                        getApplication<Application>().getString(R.string.kyc_submit_error)
                    }
                }
        }
    }

    /** Re-fetches the KYC status from the backend. */
    fun refreshKycStatus() {
        // If a check is already running, repeat taps do nothing.
        if (_kycStatusChecking.value) return
        viewModelScope.launch {
            _kycStatusChecking.value = true
            repository.kycStatus()
                .onSuccess { status ->
                    _kycBackendStatus.value = status.status
                    _kycReviewerNote.value = status.reviewerNote
                    // APPROVED ends the flow by clearing the stage and flagging a new
                    // registration. PENDING, REJECTED and any other status only update the status
                    // and note, so the user stays on the current screen.
                    when (status.status) {
                        "APPROVED" -> {
                            _kycStage.value = null
                            _justRegistered.value = true
                        }

                        "NONE" -> _kycStage.value = KycStage.IdType
                        else -> Unit
                    }
                }
            // A failed fetch has no handler, so status, note and stage keep their last values and
            // only the checking flag is reset.
            _kycStatusChecking.value = false
        }
    }

    /** From a REJECTED state: restart document capture. */
    fun retryKyc() {
        // NONE is set locally without a backend call; ID type, country, phone and name are kept,
        // so capture restarts at ID type selection.
        _kycReviewerNote.value = null
        _kycBackendStatus.value = "NONE"
        _kycSubmitError.value = null
        idImagePath = null
        selfieImagePath = null
        _kycStage.value = KycStage.IdType
    }

    /** Step the onboarding/KYC flow back one screen. */
    fun kycBack() {
        // Each stage goes to the one before it; CountrySelect, Pending and null have no earlier
        // screen and stay put.
        when (_kycStage.value) {
            KycStage.CountrySelect -> Unit
            KycStage.Phone -> _kycStage.value = KycStage.CountrySelect
            KycStage.Name -> _kycStage.value = KycStage.Phone
            KycStage.IdType -> _kycStage.value = KycStage.Name
            KycStage.IdCapture -> _kycStage.value = KycStage.IdType
            KycStage.FaceCapture -> _kycStage.value = KycStage.IdCapture
            KycStage.Pending, null -> Unit
        }
    }

    fun setBiometricEnabled(enabled: Boolean) {
        _biometricEnabled.value = enabled
        // apply writes the preference asynchronously, while the flow updates at once.
        prefs.edit().putBoolean(KEY_BIOMETRIC, enabled).apply()
    }

    fun completeOnboarding() {
        _justRegistered.value = false
    }

    /**
     * Finishes onboarding. With a live session this just dismisses it.
     * Without one, falls through to the dev bypass while [DevFlags.ENABLED].
     */
    fun finishOnboarding() {
        // The dev bypass is taken only when the flag is on and there is no current user; otherwise
        // justRegistered is just cleared.
        if (DevFlags.ENABLED && repository.getCurrentUser() == null) devSkipFromOnboarding() else completeOnboarding()
    }

    // --- DEVELOPMENT SHORTCUTS ---

    fun devSkipFromWelcome() {
        // Fills a placeholder email only when none was typed, then shows the code screen with a
        // running cooldown without contacting the backend.
        if (_email.value.isBlank()) _email.value = "dev@demo.example"
        _routeTarget.value = RouteTarget.NewUser
        _otpStage.value = OtpStage.EmailVerification
        _otpSent.value = true
        startResendTimer()
    }

    fun devSkipFromOtp() {
        _kycStage.value = KycStage.CountrySelect
        resetOtpState() // Clears the entered 6-digit code
    }

    /** Steps the KYC flow forward by one screen; past Pending, enters the app. */
    fun devSkipFromKyc() {
        // Moves forward through the same order that kycBack walks back; from Pending it does what
        // an APPROVED refresh does.
        when (_kycStage.value) {
            KycStage.CountrySelect -> _kycStage.value = KycStage.Phone
            KycStage.Phone -> _kycStage.value = KycStage.Name
            KycStage.Name -> _kycStage.value = KycStage.IdType
            KycStage.IdType -> _kycStage.value = KycStage.IdCapture
            KycStage.IdCapture -> _kycStage.value = KycStage.FaceCapture
            KycStage.FaceCapture -> _kycStage.value = KycStage.Pending
            KycStage.Pending -> {
                _kycStage.value = null
                _justRegistered.value = true
            }

            null -> Unit
        }
    }

    fun devSkipFromOnboarding() {
        completeOnboarding()
        // Marks onboarding done and raises the public bypass flag in place of a session.
        _devBypassAuth.value = true
    }

    // ---------------------------------------------------------

    fun signOut() {
        // Logout runs in the background and is not awaited; local state is reset and
        // Unauthenticated is set at once, whatever its outcome.
        viewModelScope.launch { repository.logout() }
        resetFlow()
        _email.value = ""
        _authState.value = AuthState.Unauthenticated
    }

    fun clearError() {
        // Only an Error state is replaced, so the update methods can call this on every change.
        // The state goes back to Authenticated only when a current user exists and a KYC stage is
        // active; otherwise it becomes Unauthenticated.
        if (_authState.value is AuthState.Error) {
            val user = repository.getCurrentUser()
            _authState.value = if (user != null && _kycStage.value != null) {
                AuthState.Authenticated(user)
            } else {
                AuthState.Unauthenticated
            }
        }
    }

    fun getCurrentUser(): ApiUser? = repository.getCurrentUser()

    /**
     * A validation error goes straight into authState and replaces any Authenticated value until
     * clearError runs.
     */
    private fun setError(messageRes: Int) {
        val msg = getApplication<Application>().getString(messageRes)
        _authState.value = AuthState.Error(msg)
    }

    private fun getErrorMessage(e: Throwable): String {
        val app = getApplication<Application>()
        // Branches are tried in order, so a known error code wins over the HTTP status: a 401
        // carrying invalid_email shows the email message.
        return when {
            // The retry delay shown falls back to 60 when the server gives none.
            e is ApiException && e.code == "rate_limited" ->
                app.getString(R.string.auth_rate_limited, e.retryAfter ?: 60)

            e is ApiException && (e.code == "code_expired" || e.code == "invalid_code" || e.code == "expired_code") ->
                app.getString(R.string.otp_invalid)

            e is ApiException && e.code == "invalid_email" ->
                app.getString(R.string.email_invalid)

            e is ApiException && e.code == "invalid_phone" ->
                app.getString(R.string.phone_invalid)

            // A 401 with no recognized code is shown as a wrong code.
            e is ApiException && e.httpStatus == 401 ->
                app.getString(R.string.otp_invalid)

            e is IOException -> app.getString(R.string.network_error_msg)
            else -> app.getString(R.string.generic_error)
        }
    }
}
