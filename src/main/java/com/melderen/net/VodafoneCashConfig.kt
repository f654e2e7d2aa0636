/*
 * Serializable holder for one wallet number, which decoded JSON may omit because the property has
 * a default.
 */
package com.melderen.net

import kotlinx.serialization.Serializable

@Serializable
data class VodafoneCashConfig(val walletNumber: String = "")
