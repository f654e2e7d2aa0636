/*
 * Keeps the auth token and user profile in volatile in-memory fields and mirrors them into a
 * Preferences DataStore. The cached fields reflect stored data only after load has run.
 * saveSession and clear update the cache first and then write the store. updateUser reuses the
 * cached token, and bearerOrNull prefixes that token with "Bearer ".
 */
package com.melderen.net

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

private val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "melderen_session")

/** Holds the auth token and user profile, persisted with DataStore. */
class SessionStore(private val context: Context) {

    // In-memory copy of the session; refreshed on load/save/clear.
    @Volatile var cachedToken: String? = null
        private set
    @Volatile var cachedUser: ApiUser? = null
        private set

    /** Loads the persisted session into the in-memory cache. */
    suspend fun load() {
        val prefs = context.sessionDataStore.data.first()
        cachedToken = prefs[KEY_TOKEN]
        // A user is rebuilt only when a token is stored and both id and email exist, so cachedUser
        // can be null even when a token is present.
        cachedUser = prefs[KEY_TOKEN]?.let {
            val id = prefs[KEY_USER_ID]
            val email = prefs[KEY_EMAIL]
            if (id != null && email != null) {
                ApiUser(id = id, email = email, fullName = prefs[KEY_FULL_NAME], phone = prefs[KEY_PHONE])
            } else null
        }
    }

    suspend fun saveSession(token: String, user: ApiUser) {
        // The cache is set before the suspending write, so readers see the new session while the
        // DataStore edit is still in progress.
        cachedToken = token
        cachedUser = user
        context.sessionDataStore.edit { p ->
            p[KEY_TOKEN] = token
            p[KEY_USER_ID] = user.id
            p[KEY_EMAIL] = user.email
            // A null optional field removes its key, so a name or phone stored earlier does not
            // linger.
            if (user.fullName != null) p[KEY_FULL_NAME] = user.fullName else p.remove(KEY_FULL_NAME)
            if (user.phone != null) p[KEY_PHONE] = user.phone else p.remove(KEY_PHONE)
        }
    }

    suspend fun updateUser(user: ApiUser) {
        // With no cached token, as before load or after clear, the call returns without saving
        // anything.
        val token = cachedToken ?: return
        saveSession(token, user)
    }

    suspend fun clear() {
        cachedToken = null
        cachedUser = null
        context.sessionDataStore.edit { it.clear() }
    }

    fun bearerOrNull(): String? = cachedToken?.let { "Bearer $it" }

    companion object {
        private val KEY_TOKEN = stringPreferencesKey("token")
        private val KEY_USER_ID = stringPreferencesKey("user_id")
        private val KEY_EMAIL = stringPreferencesKey("email")
        private val KEY_FULL_NAME = stringPreferencesKey("full_name")
        private val KEY_PHONE = stringPreferencesKey("phone")
    }
}
