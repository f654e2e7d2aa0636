/*
 * Drives Home, card issuing, My cards and Settings through the launched app. The session has
 * approved KYC, so launch lands on the tabs. Cards are made through the UI by issueCard, and
 * ordering checks compare the top edges of card texts on screen. Names typed in mixed case are
 * expected back in upper case on the cards.
 */
package com.melderen

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.core.view.WindowCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Jobs 9–12: Home, issuing a card, My cards, Settings. */
class CardsTest : AppTest() {
    @Before fun signedInAndApproved() = signedIn(kycStatus = "APPROVED")

    private fun issueCard(name: String) {
        tap(R.string.new_card)
        // onNode asserts a single match, so the issuing screen must hold exactly one text field.
        compose.onNode(hasSetTextAction()).performTextInput(name)
        tap(R.string.create_card)
        // Two seconds on the main looper let the issuing delay pass before the success text is
        // looked for.
        idleFor(2)
        see(R.string.card_issued)
        tap(R.string.done)
    }

    /**
     * This is the top edge in root coordinates; a smaller value means higher on screen, which is
     * how list order is compared.
     */
    private fun top(text: String) =
        compose.onNodeWithText(text, substring = true).fetchSemanticsNode().boundsInRoot.top

    @Test fun homeShowsQuickActionsAndTheEmptyState() {
        launch()
        see(R.string.add_money)
        see(R.string.new_card)
        see(R.string.no_card_title)
        tap(R.string.issue_card)
        see(R.string.cardholder_name)
    }

    @Test fun cardSelectedOnHomeComesFirstInMyCards() {
        launch()
        issueCard("Amna Osman")
        issueCard("Omar Ali")
        // A tap on a card on Home selects it, and My cards then lists the selected card first.
        // Later, a long press on the other card selects that one instead.
        compose.onNodeWithText("OMAR ALI").performScrollTo().performClick()
        tap(R.string.my_cards)
        see("OMAR ALI")
        assertTrue(top("OMAR ALI") < top("AMNA OSMAN"))
        tap(R.string.home)
        compose.onNodeWithText("AMNA OSMAN").performScrollTo().performTouchInput { longClick() }
        tap(R.string.my_cards)
        see("OMAR ALI")
        assertTrue(top("AMNA OSMAN") < top("OMAR ALI"))
    }

    @Test fun issuingNeedsANameAndGivesSixteenDigits() {
        launch()
        tap(R.string.new_card)
        tap(R.string.create_card)
        // Matched as a literal English string rather than a resource id.
        see("Please enter cardholder name")
        compose.onNode(hasSetTextAction()).performTextInput("Amna Osman")
        tap(R.string.create_card)
        idleFor(2)
        see(R.string.card_issued)
        val number = Regex("""\d{4} \d{4} \d{4} \d{4}""")
        // Only nodes containing a 4 are gathered, then their texts are filtered by the full
        // four-group pattern. Exactly one must match, so the issued screen shows the number once
        // in full.
        assertEquals(1, compose.onAllNodesWithText("4", substring = true).fetchSemanticsNodes()
            .flatMap { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text] }
            .count { number.matches(it.text) })
        tap(R.string.done)
        see("AMNA OSMAN")
    }

    @Test fun myCardsTogglesDetailsFreezesAndDeletesAfterConfirming() {
        launch()
        issueCard("Amna Osman")
        tap(R.string.my_cards)
        see("**** **** ****", substring = true)
        // Matches the single clickable node nested inside another clickable, the inner toggle on
        // the card. The first click shows the CVV and the second hides it again.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasClickAction())).performClick()
        see("CVV", substring = true)
        compose.onNode(hasClickAction() and hasAnyAncestor(hasClickAction())).performClick()
        gone("CVV")
        tap(R.string.freeze_card)
        see(R.string.frozen)
        tap(R.string.unfreeze_card)
        see(R.string.active)
        // The first delete is cancelled to show the card survives; the second is confirmed and the
        // empty state returns.
        tap(R.string.delete_card)
        see(R.string.delete_card_confirm)
        tap(R.string.cancel)
        see("AMNA OSMAN")
        tap(R.string.delete_card)
        tap(R.string.yes)
        see(R.string.no_card_title)
    }

    @Test fun settingsSwitchThemeKeepBiometricAndSignOut() {
        backend.answer("POST /api/auth/logout", """{"ok":true}""")
        launch()
        tap(R.string.settings)
        // The theme gives light status-bar icons on its dark background only.
        val lightBars = {
            var light = false
            scenario.onActivity { light = WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars }
            light
        }
        // lightBars reads the insets controller inside onActivity because the window belongs to
        // the activity; the dark-mode switch must flip the value.
        assertTrue(lightBars())
        tap(R.string.dark_mode)
        compose.waitForIdle()
        assertFalse(lightBars())
        tap(R.string.enable_biometric)
        // Closing and relaunching checks that the biometric setting is persisted, not held only in
        // memory.
        scenario.close()
        launch()
        tap(R.string.settings)
        compose.onNode(isToggleable() and hasText(text(R.string.enable_biometric), substring = true)).assertIsOn()
        tap(R.string.logout)
        see(R.string.logout_confirm)
        tap(R.string.yes)
        see(R.string.send_code_cta)
        // The logout request may arrive after the sign-in screen appears, so the test polls the
        // recorded requests for up to five seconds.
        compose.waitUntil(5_000) { backend.requests.any { it.path == "/api/auth/logout" } }
    }
}
