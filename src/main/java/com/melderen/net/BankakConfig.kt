/*
 * Serializable bank account details; each of its three fields defaults to an empty string when
 * absent.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class BankakConfig(
    val accountName: String = "",
    val accountNumber: String = "",
    val bankName: String = "",
)
