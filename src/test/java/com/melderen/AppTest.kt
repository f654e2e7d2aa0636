package com.melderen

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melderen.net.ApiUser
import com.melderen.net.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** MainActivity started against [backend], with the helpers the job tests share. */
@RunWith(AndroidJUnit4::class)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()
    val backend = Backend()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    // The session DataStore outlives a test in this JVM, so each test starts signed out.
    @Before fun signedOut() = runBlocking { SessionStore(app).clear() }

    @After fun stop() = backend.server.shutdown()

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** A saved session whose user has a complete profile and the given KYC status. */
    fun signedIn(kycStatus: String, fullName: String? = "Amna Osman") {
        val user = ApiUser("u1", "amna@example.com", fullName, "+249912345678".takeIf { fullName != null })
        runBlocking { SessionStore(app).saveSession("tok", user) }
        backend.answer("GET /api/auth/me", """{"user":${userJson(user)}}""")
        backend.answer("GET /api/kyc/status", """{"status":"$kycStatus"}""")
    }

    fun userJson(user: ApiUser) =
        """{"id":"${user.id}","email":"${user.email}","fullName":${user.fullName?.let { "\"$it\"" }},"phone":${user.phone?.let { "\"$it\"" }}}"""

    fun text(id: Int, vararg args: Any): String = app.getString(id, *args)

    fun see(text: String, substring: Boolean = false) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun see(id: Int) = see(text(id))

    fun tap(text: String) {
        see(text)
        val node = compose.onNodeWithText(text)
        // Screens scroll: a node below the fold is brought in first, where it has a scrolling parent.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    fun tap(id: Int) = tap(text(id))

    fun gone(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    /** Lets the main looper's clock run on, for the app's own delays. */
    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Answers the activity that the app started for a result (the camera, the file picker). */
    fun supplyResult(data: Intent) {
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val shadow = shadowOf(activity)
            shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
        }
    }
}
