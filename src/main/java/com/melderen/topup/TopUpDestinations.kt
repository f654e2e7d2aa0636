package com.melderen.topup

/**
 * Destination account details that top-up funds are sent to.
 */
object TopUpDestinations {
    const val USDT_BEP20_ADDRESS = "0xExampleUsdtBep20WalletAddress0000"

    const val BANKAK_BANK_NAME = "Bank of Khartoum"
    /**
     * Stored with grouping spaces as shown; remove them before any digits-only comparison.
     */
    const val BANKAK_ACCOUNT_NUMBER = "0000 0000 0000 0"
    const val BANKAK_ACCOUNT_HOLDER = "Example Trading Ltd."

    const val VODAFONE_CASH_WALLET = "0900000000"
}
