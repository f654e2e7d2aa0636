package com.melderen.net

/**
 * Submits money top-up requests to the Melderen backend and reads back their status.
 */
class TopUpRepository(
    private val api: MelderenApi = ApiClient.api,
    private val sessionStore: SessionStore,
) {
    suspend fun config(): Result<TopUpConfigResponse> = try {
        val r = api.topUpConfig()
        // Any non-2xx reply or empty body fails, keeping the HTTP code; no server error text is
        // read here.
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
        val token = sessionStore.bearerOrNull()
        // Blank optional fields are sent as null
        val body = TopUpRequestBody(
            method = method,
            transactionId = transactionId?.takeIf { it.isNotBlank() },
            senderNumber = senderNumber?.takeIf { it.isNotBlank() },
            receiptBase64 = receiptBase64,
        )
        val resp = api.createTopUpRequest(token, body)
        val payload = resp.body()
        // A 2xx reply without an id still counts as failure; the server's error text, when
        // present, becomes the message.
        if (!resp.isSuccessful || payload?.id == null) {
            throw ApiException(payload?.error, payload?.error ?: "Submit failed", resp.code())
        }
        Result.success(payload.id)
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun requestStatus(id: String): Result<String> = try {
        // Status is fetched without a session token, unlike submission.
        val r = api.topUpRequest(id)
        val body = r.body()
        if (!r.isSuccessful || body?.status == null) {
            throw ApiException(body?.error, body?.error ?: "Status failed", r.code())
        }
        Result.success(body.status)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
