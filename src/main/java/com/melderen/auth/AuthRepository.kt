/*
 * Wraps the network API for sign-in by emailed code, profile update, logout and identity
 * verification, keeping the session store in step with server answers. Calls that need
 * authorization first read a bearer from the session store and fail with ApiException when none is
 * present. Most methods return Result through runCatching, so network and API errors reach callers
 * as failures rather than thrown exceptions. restoreSession and logout swallow errors instead.
 * verifyCode saves the token that the later authorized calls rely on.
 */
package com.melderen.auth

import com.melderen.net.ApiClient
import com.melderen.net.ApiException
import com.melderen.net.ApiUser
import com.melderen.net.KycStatusResponse
import com.melderen.net.KycSubmitBody
import com.melderen.net.MelderenApi
import com.melderen.net.ProfileBody
import com.melderen.net.RequestCodeBody
import com.melderen.net.SessionStore
import com.melderen.net.VerifyCodeBody
import com.melderen.net.payload

class AuthRepository(
    private val api: MelderenApi = ApiClient.api,
    private val sessionStore: SessionStore,
) {
    /**
     * Reads only the cached user with no network call, so the value may be stale or null until
     * restoreSession or verifyCode has run.
     */
    fun getCurrentUser(): ApiUser? = sessionStore.cachedUser

    /**
     * Returns the server's user when the token still works. Returns null when there is no token or
     * the server answers 401. Returns the cached user on any other failure, including exceptions
     * caught by runCatching.
     */
    suspend fun restoreSession(): ApiUser? {
        sessionStore.load()
        val token = sessionStore.cachedToken ?: return null
        return runCatching {
            val response = api.me("Bearer $token")
            if (response.isSuccessful) {
                val user = response.body()?.user
                if (user != null) {
                    sessionStore.updateUser(user)
                    // runCatching is inline, so this return leaves restoreSession directly and
                    // skips the 401 check below.
                    return user
                }
            }
            // An expired or revoked token ends the session; other failures keep the cached user.
            if (response.code() == 401) {
                sessionStore.clear()
                null
            } else {
                sessionStore.cachedUser
            }
        }.getOrElse { sessionStore.cachedUser }
    }

    /**
     * Success means a 2xx response with ok == true in the payload. A 429 becomes an ApiException
     * that carries the server's retryAfter value.
     */
    suspend fun requestCode(email: String, lang: String): Result<Unit> = runCatching {
        val response = api.requestCode(RequestCodeBody(email, lang))
        val body = response.payload()
        if (!response.isSuccessful || body?.ok != true) {
            if (response.code() == 429) {
                throw ApiException(
                    "rate_limited",
                    "rate_limited",
                    429,
                    body?.retryAfter,
                )
            }
            // For example, a 500 with no body gives message "Request failed" and code 500.
            throw ApiException(body?.error, body?.error ?: "Request failed", response.code())
        }
    }

    /**
     * The pair's second value is the server's isNewUser flag. The session is saved only when the
     * body has both a token and a user.
     */
    suspend fun verifyCode(email: String, code: String): Result<Pair<ApiUser, Boolean>> = runCatching {
        val response = api.verifyCode(VerifyCodeBody(email, code))
        val body = response.payload()
        if (!response.isSuccessful || body?.token == null || body.user == null) {
            throw ApiException(body?.error, body?.error ?: "Verification failed", response.code())
        }
        sessionStore.saveSession(body.token, body.user)
        body.user to body.isNewUser
    }

    suspend fun updateProfile(fullName: String, phone: String): Result<ApiUser> = runCatching {
        // This exception is thrown before any request is sent and comes back as a failed Result.
        val bearer = sessionStore.bearerOrNull() ?: throw ApiException(null, "Not signed in")
        val response = api.updateProfile(bearer, ProfileBody(fullName, phone))
        val body = response.payload()
        if (!response.isSuccessful || body?.user == null) {
            throw ApiException(body?.error, body?.error ?: "Profile failed", response.code())
        }
        sessionStore.updateUser(body.user)
        body.user
    }

    /**
     * Server logout is best-effort: a failure or a missing bearer is ignored, and the local
     * session is cleared in every case.
     */
    suspend fun logout() {
        runCatching {
            val bearer = sessionStore.bearerOrNull()
            if (bearer != null) api.logout(bearer)
        }
        sessionStore.clear()
    }

    suspend fun submitKyc(
        country: String,
        idType: String,
        idImageBase64: String,
        selfieBase64: String,
    ): Result<String?> = runCatching {
        val bearer = sessionStore.bearerOrNull() ?: throw ApiException(null, "Not signed in")
        val response = api.kycSubmit(
            bearer,
            KycSubmitBody(country, idType, idImageBase64, selfieBase64),
        )
        val body = response.payload()
        // Unlike the other calls, a 2xx response with a missing body is not an error here, and the
        // result is then null.
        if (!response.isSuccessful) {
            throw ApiException(body?.error, body?.error ?: "KYC submit failed", response.code())
        }
        body?.status
    }

    suspend fun kycStatus(): Result<KycStatusResponse> = runCatching {
        val bearer = sessionStore.bearerOrNull() ?: throw ApiException(null, "Not signed in")
        val response = api.kycStatus(bearer)
        val body = response.payload()
        // A null body counts as failure even on a 2xx response, because the caller receives the
        // body itself.
        if (!response.isSuccessful || body == null) {
            throw ApiException(body?.error, body?.error ?: "KYC status failed", response.code())
        }
        body
    }
}
