package com.melderen.net

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The one HTTP client of the app. The backend's base URL is the JVM system property
 * `melderen.api.url`, read on each access so that a run can point the app at its own server.
 */
object ApiClient {
    const val BASE_URL_PROPERTY = "melderen.api.url"
    private const val DEFAULT_BASE_URL = "http://localhost:8080/"

    // Response classes give every optional key a default, so keys the app doesn't know are skipped.
    val json = Json { ignoreUnknownKeys = true }

    private val http = OkHttpClient()

    val api: MelderenApi
        get() = Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
            .client(http)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(MelderenApi::class.java)
}

/**
 * The decoded body of any status: Retrofit leaves body() null on an error status, where the
 * server's JSON still carries the error key (and retryAfter) that callers read.
 */
inline fun <reified T> Response<T>.payload(): T? = body()
    ?: errorBody()?.string()?.let { raw -> runCatching { ApiClient.json.decodeFromString<T>(raw) }.getOrNull() }
