package com.melderen.net

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.melderen.Backend
import com.melderen.auth.AuthRepository
import com.melderen.topup.Outcome
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/** The rules that AuthRepository and TopUpRepository put on the server's answers. */
@RunWith(AndroidJUnit4::class)
class RepositoriesTest {
    @get:Rule val folder = TemporaryFolder()
    private val backend = Backend()
    private val store = SessionStore(ApplicationProvider.getApplicationContext())
    private val auth = AuthRepository(sessionStore = store)
    private val topUp = TopUpRepository(sessionStore = store)
    private val user = ApiUser("u1", "amna@example.com", "Amna Osman")

    @Before fun signedIn() = runBlocking { store.saveSession("tok", user) }

    @After fun stop() = backend.server.shutdown()

    @Test fun restoreEndsTheSessionOnlyOn401() = runBlocking {
        backend.answer("GET /api/auth/me", """{"error":"unauthorized"}""", 401)
        assertNull(auth.restoreSession())
        assertNull(SessionStore(ApplicationProvider.getApplicationContext()).apply { load() }.cachedToken)
        // Offline, the saved user stands.
        store.saveSession("tok", user)
        backend.server.shutdown()
        assertEquals(user, auth.restoreSession())
    }

    @Test fun requestCodeFailsOnRateLimitAndOnOkFalse() = runBlocking {
        backend.answer("POST /api/auth/request-code", """{"error":"rate_limited","retryAfter":42}""", 429)
        val limited = auth.requestCode("amna@example.com", "en").exceptionOrNull() as ApiException
        assertEquals("rate_limited", limited.code)
        assertEquals(42, limited.retryAfter)
        backend.answer("POST /api/auth/request-code", """{"ok":false,"error":"invalid_email"}""")
        assertEquals("invalid_email", (auth.requestCode("x", "en").exceptionOrNull() as ApiException).code)
    }

    @Test fun verifyCodeKeepsTheSessionOnlyWithTokenAndUser() = runBlocking {
        store.clear()
        backend.answer("POST /api/auth/verify-code", """{"user":{"id":"u1","email":"amna@example.com"}}""")
        assertTrue(auth.verifyCode("amna@example.com", "123456").isFailure)
        assertNull(store.cachedToken)
        backend.answer("POST /api/auth/verify-code", """{"token":"t2","user":{"id":"u1","email":"amna@example.com"},"isNewUser":true}""")
        assertEquals(true, auth.verifyCode("amna@example.com", "123456").getOrThrow().second)
        assertEquals("Bearer t2", store.bearerOrNull())
    }

    @Test fun callsThatNeedASessionFailWithoutOne() = runBlocking {
        store.clear()
        val receipt = folder.newFile().apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertEquals(Outcome.ApiError("Not signed in"), topUp.submitManual("BANKAK", "TX", null, receipt))
        assertTrue(auth.updateProfile("Amna", "+249912345678").isFailure)
        assertTrue(auth.kycStatus().isFailure)
        assertTrue(backend.requests.isEmpty())
    }

    @Test fun topUpFailuresAreToldApart() = runBlocking {
        val receipt = folder.newFile().apply { writeBytes(byteArrayOf(1, 2, 3)) }
        backend.answer("POST /api/topup/requests", """{"error":"duplicate_transaction"}""", 409)
        assertEquals(Outcome.ApiError("duplicate_transaction"), topUp.submitManual("BANKAK", "TX", null, receipt))
        backend.answer("GET /api/topup/config", "", 500)
        assertTrue(topUp.fetchConfig() is Outcome.ApiError)
        backend.answer("GET /api/topup/requests/tu-9", """{"error":"not_found"}""", 404)
        assertEquals("not_found", topUp.requestStatus("tu-9").exceptionOrNull()?.message)
        backend.server.shutdown()
        assertEquals(Outcome.NetworkError, topUp.submitManual("BANKAK", "TX", null, receipt))
    }
}
