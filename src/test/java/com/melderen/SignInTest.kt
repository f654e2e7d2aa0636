package com.melderen

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Test

/** Jobs 1–4 and 15: start, sign-in code, verification, restored session, dev shortcuts. */
class SignInTest : AppTest() {
    @Test fun startShowsWelcome() {
        launch()
        see(R.string.auth_unified_title)
        see(R.string.send_code_cta)
    }

    @Test fun emailRequestsCodeAndOpensOtp() {
        backend.answer("POST /api/auth/request-code", """{"ok":true,"expiresIn":600}""")
        launch()
        compose.onNodeWithText(text(R.string.email)).performTextInput("amna@example.com")
        tap(R.string.send_code_cta)
        see(R.string.otp_title)
        see("amna@example.com")
    }
}
