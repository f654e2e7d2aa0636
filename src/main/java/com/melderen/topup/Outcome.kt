package com.melderen.topup

/** What a top-up call came to, as the payment screen tells the three apart. */
sealed class Outcome<out T> {
    data class Success<T>(val data: T) : Outcome<T>()
    data class ApiError(val message: String) : Outcome<Nothing>()
    object NetworkError : Outcome<Nothing>()
}
