/*
 * Plays the app's HTTP backend in tests with a MockWebServer started on construction. Its URL is
 * put under ApiClient.BASE_URL_PROPERTY, and each request is answered from a table keyed by method
 * and path. Every request is recorded so tests can inspect sent bodies.
 */
package com.melderen

import com.melderen.net.ApiClient
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** MockWebServer as the backend: one answer per route ("POST /api/auth/me"), every request kept. */
class Backend : Dispatcher() {
    /**
     * These are concurrent collections because dispatch runs on the server's threads while the
     * test thread writes answers and reads requests.
     */
    private val answers = ConcurrentHashMap<String, MockResponse>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val server = MockWebServer().also {
        it.dispatcher = this
        it.start()
        System.setProperty(ApiClient.BASE_URL_PROPERTY, it.url("/").toString())
    }

    /**
     * A later answer for the same route replaces the earlier one, which lets a test change a
     * response mid-run.
     */
    fun answer(route: String, body: String, code: Int = 200) {
        answers[route] = MockResponse().setResponseCode(code).setBody(body)
    }

    /**
     * RecordedRequest.path includes any query string, so routes must match it exactly. readUtf8
     * drains the body buffer, so a second read of the same request gives an empty string.
     */
    fun bodyOf(route: String): String? = requests.lastOrNull { "${it.method} ${it.path}" == route }?.body?.readUtf8()

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests += request
        // Unknown routes get a 404 with a JSON error body.
        return answers["${request.method} ${request.path}"]
            ?: MockResponse().setResponseCode(404).setBody("""{"error":"not_found"}""")
    }
}
