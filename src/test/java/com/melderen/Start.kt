package com.melderen

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The start (README): the host's part only. Robolectric starts MainActivity against the backend
 * that `melderen.api.url` names, waits until the first screen settles and prints its texts.
 */
@RunWith(AndroidJUnit4::class)
class Start {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val anyText = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)

    @Test fun start() {
        // The spinner shows no text: the first screen has settled once texts appear.
        compose.waitUntil(10_000) { compose.onAllNodes(anyText).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        compose.onAllNodes(anyText, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println(it) }
    }
}
