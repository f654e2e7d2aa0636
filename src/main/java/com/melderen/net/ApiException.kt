package com.melderen.net

/**
 * Error raised by the API layer. `code` is the API's machine-readable error
 * token, if any; `httpStatus` and `retryAfter` come from the response.
 */
class ApiException(
    val code: String?,
    message: String,
    val httpStatus: Int = 0,
    val retryAfter: Int? = null,
) : Exception(message)
