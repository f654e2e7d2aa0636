/*
 * Serializable KYC status reply; fields absent from the input take defaults: status "NONE", the
 * rest null.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class KycStatusResponse(
    val status: String = "NONE",
    val submittedAt: String? = null,
    val reviewedAt: String? = null,
    val reviewerNote: String? = null,
    val error: String? = null
)
