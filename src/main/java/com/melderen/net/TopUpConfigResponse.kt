package com.melderen.net

import kotlinx.serialization.Serializable

/** Payment details shown on the top-up screen. */
@Serializable
data class TopUpConfigResponse(
    val usdtBep20Address: String = "",
    val bankak: BankakConfig = BankakConfig(),
    val vodafoneCash: VodafoneCashConfig = VodafoneCashConfig(),
)
