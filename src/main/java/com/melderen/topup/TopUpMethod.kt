package com.melderen.topup

/**
 * The supported ways to top up.
 */
enum class TopUpMethod { USDT_BEP20, BANKAK, VODAFONE_CASH }
