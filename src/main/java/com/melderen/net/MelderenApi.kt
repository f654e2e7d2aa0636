/*
 * Declares the app's HTTP endpoints for Retrofit as suspend functions. Each returns a Response
 * wrapper, so callers read the status code and body themselves instead of catching HTTP errors.
 * Calls that need authentication take the full Authorization header value as a parameter.
 */
package com.melderen.net

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface MelderenApi {
    @POST("api/auth/request-code")
    suspend fun requestCode(@Body body: RequestCodeBody): Response<RequestCodeResponse>

    @POST("api/auth/verify-code")
    suspend fun verifyCode(@Body body: VerifyCodeBody): Response<VerifyCodeResponse>

    /**
     * bearer is sent verbatim as the header value, so any scheme prefix must already be in the
     * string.
     */
    @GET("api/auth/me")
    suspend fun me(@Header("Authorization") bearer: String): Response<MeResponse>

    @POST("api/auth/profile")
    suspend fun updateProfile(
        @Header("Authorization") bearer: String,
        @Body body: ProfileBody,
    ): Response<ProfileResponse>

    @POST("api/kyc/submit")
    suspend fun kycSubmit(
        @Header("Authorization") bearer: String,
        @Body body: KycSubmitBody,
    ): Response<KycSubmitResponse>

    @GET("api/kyc/status")
    suspend fun kycStatus(@Header("Authorization") bearer: String): Response<KycStatusResponse>

    @GET("api/topup/config")
    suspend fun topUpConfig(): Response<TopUpConfigResponse>

    @POST("api/topup/requests")
    suspend fun createTopUpRequest(
        @Header("Authorization") bearer: String,
        @Body body: TopUpRequestBody,
    ): Response<TopUpRequestResponse>

    /**
     * Unlike createTopUpRequest, this lookup sends no Authorization header, and Retrofit
     * URL-encodes id into the path.
     */
    @GET("api/topup/requests/{id}")
    suspend fun topUpRequest(@Path("id") id: String): Response<TopUpRequestResponse>

    @POST("api/auth/logout")
    suspend fun logout(@Header("Authorization") bearer: String): Response<LogoutResponse>
}
