/*
 * Wraps backend top-up calls in Result, then converts them to Outcome for callers. Unsuccessful
 * responses or missing fields become ApiException, and every exception is caught as a failure.
 * toOutcome maps IOException to NetworkError and anything else to ApiError carrying the exception
 * message. Only submission needs the bearer token from sessionStore.
 */
package com.melderen.net

import com.melderen.topup.Outcome
import java.io.File
import java.io.IOException

/**
 * Submits money top-up requests to the Melderen backend and reads back their status.
 */
class TopUpRepository(
    private val api: MelderenApi = ApiClient.api,
    private val sessionStore: SessionStore,
) {
    suspend fun config(): Result<TopUpConfigResponse> = try {
        val r = api.topUpConfig()
        // A body is used only when the response is successful; otherwise an ApiException with the
        // HTTP code is thrown and caught below.
        Result.success(r.body()?.takeIf { r.isSuccessful } ?: throw ApiException(null, "Config failed", r.code()))
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun submitRequest(
        method: String,
        transactionId: String?,
        senderNumber: String?,
        receiptBase64: String,
    ): Result<String> = try {
        // Without a stored bearer token, no request is made and the thrown exception becomes a
        // failure.
        val token = sessionStore.bearerOrNull() ?: throw ApiException(null, "Not signed in")
        // Blank optional fields are sent as null
        val body = TopUpRequestBody(
            method = method,
            transactionId = transactionId?.takeIf { it.isNotBlank() },
            senderNumber = senderNumber?.takeIf { it.isNotBlank() },
            receiptBase64 = receiptBase64,
        )
        val resp = api.createTopUpRequest(token, body)
        val payload = resp.payload()
        // Success needs both an OK response and a non-null id; the server's error text, when
        // present, fills both exception fields.
        if (!resp.isSuccessful || payload?.id == null) {
            throw ApiException(payload?.error, payload?.error ?: "Submit failed", resp.code())
        }
        Result.success(payload.id)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun requestStatus(id: String): Result<String> = try {
        val r = api.topUpRequest(id)
        val body = r.payload()
        if (!r.isSuccessful || body?.status == null) {
            throw ApiException(body?.error, body?.error ?: "Status failed", r.code())
        }
        Result.success(body.status)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun fetchConfig(): Outcome<TopUpConfigResponse> = config().toOutcome()

    /** Sends a manual top-up with its receipt, encoded under the receipt cap. */
    suspend fun submitManual(
        method: String,
        transactionId: String?,
        senderNumber: String?,
        receiptFile: File,
    ): Outcome<String> {
        // A null encoding result stops the submit before any network call and returns ApiError.
        val receipt = ReceiptEncoder.encodeFile(receiptFile.path, ReceiptEncoder.MAX_BYTES)
            ?: return Outcome.ApiError("")
        return submitRequest(method, transactionId, senderNumber, receipt).toOutcome()
    }

    private fun <T> Result<T>.toOutcome(): Outcome<T> = fold(
        onSuccess = { Outcome.Success(it) },
        onFailure = { if (it is IOException) Outcome.NetworkError else Outcome.ApiError(it.message.orEmpty()) },
    )
}
