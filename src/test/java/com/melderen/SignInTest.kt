package com.melderen

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1–4 and 15: start, sign-in code, verification, restored session, dev shortcuts. */
class SignInTest : AppTest() {
    private fun requestCodeFor(email: String) {
        launch()
        see(R.string.email)
        compose.onNodeWithText(text(R.string.email)).performTextInput(email)
        tap(R.string.send_code_cta)
    }

    private fun codeSent() {
        backend.answer("POST /api/auth/request-code", """{"ok":true,"expiresIn":600}""")
        requestCodeFor("amna@example.com")
        see(R.string.otp_title)
    }

    @Test fun startShowsWelcome() {
        launch()
        see(R.string.auth_unified_title)
        see(R.string.send_code_cta)
    }

    @Test fun emailRequestsCodeAndOpensOtp() {
        codeSent()
        see("amna@example.com")
        assertTrue(backend.bodyOf("POST /api/auth/request-code")!!.contains("\"email\":\"amna@example.com\""))
    }

    @Test fun emptyAndMalformedEmailsAreReported() {
        launch()
        tap(R.string.send_code_cta)
        see(R.string.email_required)
        compose.onNodeWithText(text(R.string.email)).performTextInput("amna@")
        tap(R.string.send_code_cta)
        see(R.string.email_invalid)
        assertTrue(backend.requests.isEmpty())
    }

    @Test fun rateLimitCarriesTheServersWait() {
        backend.answer("POST /api/auth/request-code", """{"error":"rate_limited","retryAfter":42}""", 429)
        requestCodeFor("amna@example.com")
        see(text(R.string.auth_rate_limited, 42))
    }

    @Test fun codeSignsInANewUserIntoOnboarding() {
        codeSent()
        backend.answer(
            "POST /api/auth/verify-code",
            """{"token":"tok","user":{"id":"u1","email":"amna@example.com"},"isNewUser":true}""",
        )
        compose.onNode(hasSetTextAction()).performTextInput("123456")
        see(R.string.ob_country_title)
        assertEquals("""{"email":"amna@example.com","code":"123456"}""", backend.bodyOf("POST /api/auth/verify-code"))
    }

    @Test fun wrongCodeIsReportedAndCanBeRetyped() {
        codeSent()
        backend.answer("POST /api/auth/verify-code", """{"error":"invalid_code"}""", 400)
        compose.onNode(hasSetTextAction()).performTextInput("000000")
        see(R.string.otp_invalid)
        // Retyping clears the error and stays on the code, which can then sign in.
        backend.answer(
            "POST /api/auth/verify-code",
            """{"token":"tok","user":{"id":"u1","email":"amna@example.com"},"isNewUser":true}""",
        )
        compose.onNode(hasSetTextAction()).performTextReplacement("123456")
        see(R.string.ob_country_title)
    }

    @Test fun resendComesAfterTheCooldown() {
        codeSent()
        see(text(R.string.resend_in, 60))
        idleFor(61)
        tap(R.string.resend_code)
        compose.waitUntil(5_000) { backend.requests.count { it.path == "/api/auth/request-code" } == 2 }
    }

    @Test fun backReturnsToWelcome() {
        codeSent()
        tap(R.string.change_email)
        see(R.string.send_code_cta)
    }

    @Test fun savedSessionIsRestored() {
        signedIn(kycStatus = "APPROVED")
        launch()
        see(R.string.quick_actions)
    }

    @Test fun sessionTheServerRefusesSignsOut() {
        signedIn(kycStatus = "APPROVED")
        backend.answer("GET /api/auth/me", """{"error":"unauthorized"}""", 401)
        launch()
        see(R.string.send_code_cta)
    }

    @Test fun devShortcutsSkipToTheApp() {
        launch()
        tap(R.string.dev_skip)
        see(R.string.otp_title)
        tap(R.string.dev_skip)
        see(R.string.ob_country_title)
        repeat(7) { tap(R.string.dev_skip) }
        tap(R.string.done_setup)
        see(R.string.quick_actions)
        assertTrue(backend.requests.isEmpty())
    }
}
