/*
 * Walks the signed-in onboarding path through the launched app: profile, ID and selfie capture,
 * and each outcome of the review. Each test shapes its start through the saved session and the
 * backend's answers, with later answers for a route replacing earlier ones. Camera results are fed
 * back through supplyResult with photo().
 */
package com.melderen

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 5–8: profile, KYC capture and submission, the review's outcome, post-onboarding. */
class OnboardingTest : AppTest() {
    /**
     * The "data" extra is where the preview camera contract reads its bitmap; 8 by 8 is enough to
     * write a JPEG.
     */
    private fun photo() = Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))

    @Test fun profileIsSavedAfterCountryPhoneAndName() {
        // With no full name the saved user also has no phone, so launch starts on the country
        // step.
        signedIn(kycStatus = "NONE", fullName = null)
        backend.answer(
            "POST /api/auth/profile",
            """{"user":{"id":"u1","email":"amna@example.com","fullName":"Amna Osman","phone":"+20101234567"}}""",
        )
        launch()
        see(R.string.ob_country_title)
        compose.onNode(hasSetTextAction()).performTextInput("egy")
        tap("Egypt")
        see("+20")
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("1234567")
        tap(R.string.continue_label)
        see(R.string.phone_invalid)
        // Ten digits with a leading 0 are accepted, and the profile body checked below carries
        // +20101234567, without that 0.
        field.performTextReplacement("0101234567")
        tap(R.string.continue_label)
        see(R.string.ob_name_title)
        compose.onNode(hasSetTextAction()).performTextInput("A")
        tap(R.string.continue_label)
        see(R.string.name_required)
        compose.onNode(hasSetTextAction()).performTextReplacement("Amna Osman")
        tap(R.string.continue_label)
        see(R.string.ob_idtype_title)
        // The exact string fixes both values and their key order.
        assertEquals("""{"fullName":"Amna Osman","phone":"+20101234567"}""", backend.bodyOf("POST /api/auth/profile"))
    }

    @Test fun idAndSelfieAreSentForReview() {
        signedIn(kycStatus = "NONE")
        backend.answer("POST /api/kyc/submit", """{"id":"k1","status":"PENDING"}""")
        launch()
        // KYC status NONE opens the ID type step at launch, so the passport row can be tapped at
        // once.
        tap(R.string.ob_idtype_passport)
        see(R.string.ob_id_capture_passport)
        tap(R.string.capture)
        supplyResult(photo())
        see(R.string.face_capture_title)
        tap(R.string.capture)
        supplyResult(photo())
        see(R.string.kyc_pending_title)
        val body = backend.bodyOf("POST /api/kyc/submit")!!
        // No country was chosen in this test, yet the body must carry country SD ahead of the ID
        // type. The selfie must not be an empty string.
        assertTrue(body, body.contains("\"country\":\"SD\",\"idType\":\"PASSPORT\",\"idImageBase64\":\""))
        assertTrue(body, !body.contains("\"selfieBase64\":\"\""))
    }

    @Test fun rejectionShowsTheNoteAndAllowsARetry() {
        signedIn(kycStatus = "PENDING")
        launch()
        see(R.string.kyc_pending_title)
        backend.answer("GET /api/kyc/status", """{"status":"REJECTED","reviewerNote":"The photo is blurred"}""")
        tap(R.string.topup_check_status)
        see(R.string.kyc_status_rejected_title)
        see("The photo is blurred")
        tap(R.string.try_again)
        see(R.string.ob_idtype_title)
    }

    @Test fun rejectedOnLaunchOpensIdTypeWithTheNote() {
        signedIn(kycStatus = "NONE")
        // This answer replaces the NONE set by signedIn, so the app sees a rejection on launch and
        // opens the ID type step with the note.
        backend.answer("GET /api/kyc/status", """{"status":"REJECTED","reviewerNote":"Expired passport"}""")
        launch()
        see(R.string.ob_idtype_title)
        see("Expired passport")
    }

    @Test fun statusThatCannotBeReadOnLaunchHoldsAtPending() {
        signedIn(kycStatus = "PENDING")
        // The 503 replaces the PENDING answer, and the app must stay on the pending screen rather
        // than leave it.
        backend.answer("GET /api/kyc/status", """{"error":"unavailable"}""", 503)
        launch()
        see(R.string.kyc_pending_title)
    }

    @Test fun approvalLeadsThroughPostOnboardingToTheTabs() {
        signedIn(kycStatus = "PENDING")
        launch()
        see(R.string.kyc_pending_title)
        backend.answer("GET /api/kyc/status", """{"status":"APPROVED"}""")
        tap(R.string.topup_check_status)
        // Approval opens the post-onboarding step, where the biometric switch is the only
        // toggleable node. Its state is checked again in Settings once the tabs appear.
        tap(R.string.enable_biometric)
        compose.onNode(isToggleable()).assertIsOn()
        tap(R.string.done_setup)
        see(R.string.quick_actions)
        tap(R.string.settings)
        compose.onNode(isToggleable() and hasText(text(R.string.enable_biometric), substring = true)).assertIsOn()
    }
}
