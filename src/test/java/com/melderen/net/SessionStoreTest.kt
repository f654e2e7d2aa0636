package com.melderen.net

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SessionStoreTest {
    private fun store() = SessionStore(ApplicationProvider.getApplicationContext())

    @Test fun sessionSurvivesANewStoreAndClearEndsIt() = runBlocking {
        val user = ApiUser("u1", "amna@example.com", "Amna Osman", "+249912345678")
        store().saveSession("tok", user)
        val restored = store().apply { load() }
        assertEquals("Bearer tok", restored.bearerOrNull())
        assertEquals(user, restored.cachedUser)
        // A later user without name and phone keeps none of the earlier one's.
        restored.saveSession("tok2", ApiUser("u2", "omar@example.com"))
        assertEquals(ApiUser("u2", "omar@example.com"), store().apply { load() }.cachedUser)
        restored.clear()
        val cleared = store().apply { load() }
        assertNull(cleared.bearerOrNull())
        assertNull(cleared.cachedUser)
    }
}
