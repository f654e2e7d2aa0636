package com.melderen

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import com.melderen.topup.TopUpDestinations
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Jobs 13–14: top-up by USDT, Bankak and Vodafone Cash. */
class TopUpTest : AppTest() {
    private val address = "0xServerUsdtAddress"

    @Before fun signedInWithConfig() {
        signedIn(kycStatus = "APPROVED")
        backend.answer(
            "GET /api/topup/config",
            """{"usdtBep20Address":"$address","bankak":{"accountName":"Nile Trading","accountNumber":"1111 2222","bankName":"Nile Bank"},"vodafoneCash":{"walletNumber":"0911111111"}}""",
        )
    }

    private fun choose(method: Int) {
        launch()
        tap(R.string.add_money)
        tap(method)
    }

    private fun pickReceipt() {
        tap(R.string.topup_upload_receipt)
        val receipt = File(app.cacheDir, "receipt.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        supplyResult(Intent().setData(Uri.fromFile(receipt)))
        see(R.string.topup_receipt_selected)
    }

    private fun confirm() = compose.onNodeWithText(text(R.string.topup_confirm_payment))

    @Test fun sheetOpensAndDismisses() {
        launch()
        tap(R.string.add_money)
        see(R.string.topup_method_vodafone_desc)
        Espresso.pressBack()
        gone(text(R.string.topup_method_vodafone_desc))
        see(R.string.quick_actions)
    }

    @Test fun usdtShowsTheServersAddressAndCopiesIt() {
        choose(R.string.topup_method_usdt)
        see(address)
        see(R.string.topup_scan_qr)
        tap(R.string.topup_copy)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(address, clipboard.primaryClip!!.getItemAt(0).text.toString())
        tap(R.string.done)
        see(R.string.quick_actions)
    }

    @Test fun usdtFallsBackWhenTheServerIsDown() {
        backend.answer("GET /api/topup/config", "", 503)
        choose(R.string.topup_method_usdt)
        see(TopUpDestinations.USDT_BEP20_ADDRESS)
    }

    @Test fun bankakNeedsIdAndReceiptThenShowsTheRequestsStatus() {
        backend.answer("POST /api/topup/requests", """{"id":"tu-1","status":"PENDING","method":"BANKAK"}""")
        backend.answer("GET /api/topup/requests/tu-1", """{"id":"tu-1","status":"PENDING","method":"BANKAK"}""")
        choose(R.string.topup_method_bankak)
        see("Nile Bank")
        confirm().assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("TX-778")
        confirm().assertIsNotEnabled()
        pickReceipt()
        confirm().assertIsEnabled()
        tap(R.string.topup_confirm_payment)
        see(R.string.topup_pending_title)
        val body = backend.bodyOf("POST /api/topup/requests")!!
        assertTrue(body, body.startsWith("""{"method":"BANKAK","transactionId":"TX-778","receiptBase64":"AAECAw"""))
        backend.answer("GET /api/topup/requests/tu-1", """{"id":"tu-1","status":"APPROVED","method":"BANKAK"}""")
        tap("Refresh status")
        see(R.string.topup_status_approved)
        tap(R.string.topup_back_home)
        see(R.string.quick_actions)
    }

    @Test fun vodafoneRefusesAShortSenderAndShowsTheServersError() {
        backend.answer("POST /api/topup/requests", """{"error":"Receipt unreadable"}""", 400)
        choose(R.string.topup_method_vodafone)
        see("0911111111")
        pickReceipt()
        compose.onNode(hasSetTextAction()).performTextInput("0912345")
        confirm().assertIsNotEnabled()
        compose.onNode(hasSetTextAction() and hasText("0912345")).performTextInput("6")
        confirm().assertIsEnabled()
        tap(R.string.topup_confirm_payment)
        see("Receipt unreadable")
    }
}
