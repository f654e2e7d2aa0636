/*
 * Shows the payment step of a top-up for one chosen method: where to send the funds and, for the
 * two manual methods, a form to collect proof of payment and submit it. TopUpPaymentScreen loads a
 * remote config once and then renders UsdtContent, BankakContent or VodafoneContent. Each
 * destination field falls back to a TopUpDestinations constant when the config or that field is
 * missing or blank. The manual forms share CopyableRow, ReceiptPicker and SubmitPaymentSection,
 * which copies the picked receipt to a temp file, calls the repository on the IO dispatcher and
 * reports back through onSubmitted or an inline error.
 */
package com.melderen.topup

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.melderen.R
import com.melderen.net.SessionStore
import com.melderen.net.TopUpConfigResponse
import com.melderen.net.TopUpRepository
import com.melderen.ui.theme.Brand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * onSubmitted receives the String data of a successful manual submission, onDone is reached only
 * from the USDT branch, and onBack is wired to the app bar's navigation icon.
 */
@Composable
fun TopUpPaymentScreen(
    method: TopUpMethod,
    onBack: () -> Unit,
    onSubmitted: (String) -> Unit,
    onDone: () -> Unit
) {
    val context = LocalContext.current
    // Both objects are remembered so recomposition does not rebuild them, and the store gets the
    // application context so it does not hold on to the activity.
    val sessionStore = remember { SessionStore(context.applicationContext) }
    val repository = remember { TopUpRepository(sessionStore = sessionStore) }

    // config stays null on any failed fetch, which the branches below treat the same as a config
    // with no fields, so a destination is always shown.
    var config by remember { mutableStateOf<TopUpConfigResponse?>(null) }
    var configLoading by remember { mutableStateOf(true) }

    // Keyed on Unit, this runs once while the screen stays in composition; the store is loaded
    // before fetchConfig is called, so the fetch runs after load() has returned.
    LaunchedEffect(Unit) {
        sessionStore.load()
        // ApiError, NetworkError and any thrown exception all collapse to null, so a failed fetch
        // never surfaces an error on this screen.
        config = withContext(Dispatchers.IO) {
            try {
                when (val out = repository.fetchConfig()) {
                    is Outcome.Success -> out.data
                    is Outcome.ApiError -> null
                    is Outcome.NetworkError -> null
                }
            } catch (_: Exception) {
                null
            }
        }
        // Cleared whatever the fetch outcome, so the spinner cannot stay up after a failure.
        configLoading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.topup_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.back)
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp)
        ) {
            // A fixed 56dp box holds the spinner so the layout does not jump much when the content
            // replaces it.
            if (configLoading) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = Brand.action,
                        strokeWidth = 2.dp
                    )
                }
            } else {
                when (method) {
                    TopUpMethod.USDT_BEP20 -> {
                        // takeIf drops empty or whitespace-only values, so an address of "  " from
                        // the server counts as missing and the constant is used.
                        val address = config?.usdtBep20Address
                            ?.takeIf { it.isNotBlank() }
                            ?: TopUpDestinations.USDT_BEP20_ADDRESS
                        UsdtContent(address = address, onDone = onDone)
                    }
                    TopUpMethod.BANKAK -> {
                        // Each of the three bank fields falls back on its own, so a response that
                        // sets only accountNumber shows that number next to the default name and
                        // bank name.
                        val bankak = config?.bankak
                        BankakContent(
                            accountName = bankak?.accountName?.takeIf { it.isNotBlank() }
                                ?: TopUpDestinations.BANKAK_ACCOUNT_HOLDER,
                            accountNumber = bankak?.accountNumber?.takeIf { it.isNotBlank() }
                                ?: TopUpDestinations.BANKAK_ACCOUNT_NUMBER,
                            bankName = bankak?.bankName?.takeIf { it.isNotBlank() }
                                ?: TopUpDestinations.BANKAK_BANK_NAME,
                            repository = repository,
                            onSubmitted = onSubmitted
                        )
                    }
                    TopUpMethod.VODAFONE_CASH -> {
                        VodafoneContent(
                            walletNumber = config?.vodafoneCash?.walletNumber
                                ?.takeIf { it.isNotBlank() }
                                ?: TopUpDestinations.VODAFONE_CASH_WALLET,
                            repository = repository,
                            onSubmitted = onSubmitted
                        )
                    }
                }
            }
        }
    }
}

/**
 * USDT has no form, upload or submission here; the button only calls onDone.
 */
@Composable
private fun UsdtContent(address: String, onDone: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The pattern is derived from the same address that the row below lets the user copy.
            QrLikePattern(data = address, modifier = Modifier.size(200.dp))
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.topup_scan_qr),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    Spacer(Modifier.height(16.dp))

    CopyableRow(label = stringResource(R.string.topup_wallet_address), value = address)

    Spacer(Modifier.height(16.dp))

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
        )
    ) {
        Text(
            text = stringResource(R.string.topup_usdt_auto_credit_note),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(14.dp)
        )
    }

    Spacer(Modifier.height(24.dp))

    // Unlike the manual methods, this button is always enabled and contacts no server.
    Button(
        onClick = onDone,
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Brand.action,
            contentColor = Brand.onAction
        )
    ) {
        Text(stringResource(R.string.done), fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun BankakContent(
    accountName: String,
    accountNumber: String,
    bankName: String,
    repository: TopUpRepository,
    onSubmitted: (String) -> Unit
) {
    // transactionId holds the raw typed text; it is trimmed only when handed to the submit
    // section.
    var transactionId by remember { mutableStateOf("") }
    var receiptUri by remember { mutableStateOf<Uri?>(null) }

    CopyableRow(label = stringResource(R.string.topup_account_name), value = accountName)
    Spacer(Modifier.height(10.dp))
    CopyableRow(label = stringResource(R.string.topup_account_number), value = accountNumber)
    Spacer(Modifier.height(10.dp))
    CopyableRow(label = stringResource(R.string.topup_bank_name), value = bankName)

    Spacer(Modifier.height(20.dp))

    OutlinedTextField(
        value = transactionId,
        onValueChange = { transactionId = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.topup_transaction_id)) },
        singleLine = true,
        shape = RoundedCornerShape(14.dp)
    )

    Spacer(Modifier.height(12.dp))

    ReceiptPicker(
        receiptUri = receiptUri,
        onReceiptPicked = { receiptUri = it }
    )

    Spacer(Modifier.height(24.dp))

    // Both a non-blank ID and a picked receipt are needed, e.g. an ID of "   " is blank and keeps
    // the button disabled, so the trimmed value sent is never empty.
    val canConfirm = transactionId.isNotBlank() && receiptUri != null
    // The method is a fixed string and senderNumber is null for this path; the Vodafone path does
    // the reverse.
    SubmitPaymentSection(
        enabled = canConfirm,
        repository = repository,
        method = "BANKAK",
        transactionId = transactionId.trim(),
        senderNumber = null,
        receiptUri = receiptUri,
        onSubmitted = onSubmitted
    )
}

@Composable
private fun VodafoneContent(
    walletNumber: String,
    repository: TopUpRepository,
    onSubmitted: (String) -> Unit
) {
    var senderNumber by remember { mutableStateOf("") }
    var receiptUri by remember { mutableStateOf<Uri?>(null) }

    CopyableRow(label = stringResource(R.string.topup_wallet_number), value = walletNumber)

    Spacer(Modifier.height(20.dp))

    // Only digit characters are counted, so spaces, dashes and a plus sign are allowed but kept in
    // the submitted text, e.g. "+20 10 123 4567" has 12 digits and passes while "0101-234" has 7
    // and fails.
    val senderValid = senderNumber.count { it.isDigit() } >= 8

    OutlinedTextField(
        value = senderNumber,
        onValueChange = { senderNumber = it },
        modifier = Modifier.fillMaxWidth(),
        label = { Text(stringResource(R.string.topup_sender_number)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        singleLine = true,
        shape = RoundedCornerShape(14.dp)
    )

    Spacer(Modifier.height(12.dp))

    ReceiptPicker(
        receiptUri = receiptUri,
        onReceiptPicked = { receiptUri = it }
    )

    Spacer(Modifier.height(24.dp))

    // transactionId is null here and the sender number is sent trimmed.
    SubmitPaymentSection(
        enabled = senderValid && receiptUri != null,
        repository = repository,
        method = "VODAFONE_CASH",
        transactionId = null,
        senderNumber = senderNumber.trim(),
        receiptUri = receiptUri,
        onSubmitted = onSubmitted
    )
}

/**
 * The caller decides whether the inputs are complete through enabled; this section adds its own
 * submitting lock and error display on top.
 */
@Composable
private fun SubmitPaymentSection(
    enabled: Boolean,
    repository: TopUpRepository,
    method: String,
    transactionId: String?,
    senderNumber: String?,
    receiptUri: Uri?,
    onSubmitted: (String) -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // While submitting is true the button is disabled and shows a spinner, which stops a second
    // launch while one request is in flight.
    var submitting by remember { mutableStateOf(false) }
    var submitError by remember { mutableStateOf<String?>(null) }
    // Strings are resolved during composition because stringResource is composable and cannot be
    // called inside the coroutine below.
    val submitErrorText = stringResource(R.string.topup_submit_error)
    val networkErrorText = stringResource(R.string.network_error_msg)
    val receiptErrorText = stringResource(R.string.topup_receipt_error)

    // The error stays above the button until the next click clears it.
    submitError?.let {
        Text(
            text = it,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.error,
            modifier = Modifier.padding(bottom = 10.dp)
        )
    }

    Button(
        onClick = {
            scope.launch {
                // A previous error is cleared at the start of each attempt.
                submitError = null
                submitting = true
                try {
                    // A null receipt URI or a null result from copyUriToTempFile both end the
                    // attempt with the receipt error before any request is made.
                    val receiptFile = receiptUri?.let { uri -> copyUriToTempFile(context, uri) }
                    if (receiptFile == null) {
                        submitError = receiptErrorText
                        submitting = false
                        // There is no finally block, so each exit path resets submitting itself
                        // before leaving.
                        return@launch
                    }
                    // The upload runs on the IO dispatcher; the state updates after it resume on
                    // the scope's own dispatcher.
                    val out = withContext(Dispatchers.IO) {
                        repository.submitManual(
                            method = method,
                            transactionId = transactionId,
                            senderNumber = senderNumber,
                            receiptFile = receiptFile
                        )
                    }
                    // The temp copy is deleted once the call returns, before the outcome is
                    // examined.
                    receiptFile.delete()
                    submitting = false
                    // Success hands out.data to onSubmitted; an ApiError shows the server message
                    // unless it is blank, and a NetworkError shows a fixed message.
                    when (out) {
                        is Outcome.Success -> onSubmitted(out.data)
                        is Outcome.ApiError ->
                            submitError = out.message.ifBlank { submitErrorText }
                        is Outcome.NetworkError -> submitError = networkErrorText
                    }
                } catch (e: Exception) {
                    submitError = submitErrorText
                    submitting = false
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
        enabled = enabled && !submitting,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Brand.action,
            contentColor = Brand.onAction,
            disabledContainerColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f),
            disabledContentColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
        )
    ) {
        if (submitting) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Brand.onAction,
                strokeWidth = 2.dp
            )
        } else {
            Text(stringResource(R.string.topup_confirm_payment), fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * A label/value pair with a copy-to-clipboard action.
 */
@Composable
private fun CopyableRow(label: String, value: String) {
    // Shows a label over a value, with a button that copies the value to the clipboard and briefly
    // shows a confirmation.
    val clipboard = LocalClipboardManager.current
    var copied by remember { mutableStateOf(false) }
    // The effect restarts whenever copied changes: turning it true starts a 1500 ms timer that
    // turns it back off. Tapping again while it is already true leaves the key unchanged, so the
    // timer is not extended.
    LaunchedEffect(copied) {
        if (copied) {
            delay(1500)
            copied = false
        }
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, end = 6.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all space the button does not take, keeping the
            // copy button at the end.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = value,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                if (copied) {
                    Text(
                        text = stringResource(R.string.topup_copied),
                        style = MaterialTheme.typography.labelSmall,
                        color = Brand.action
                    )
                }
            }
            TextButton(
                onClick = {
                    clipboard.setText(AnnotatedString(value))
                    copied = true
                }
            ) {
                Icon(
                    imageVector = Icons.Outlined.ContentCopy,
                    contentDescription = stringResource(R.string.topup_copy),
                    modifier = Modifier.size(16.dp),
                    tint = Brand.action
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = stringResource(R.string.topup_copy),
                    color = Brand.action,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}

/**
 * Card that opens the system content picker for a receipt image.
 */
@Composable
private fun ReceiptPicker(receiptUri: Uri?, onReceiptPicked: (Uri?) -> Unit) {
    // Opens the system content picker for an image and reports the chosen URI; the card's look and
    // text change once a receipt is selected.
    val documentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri -> onReceiptPicked(uri) }
    )

    val selected = receiptUri != null
    Card(
        onClick = { documentLauncher.launch("image/*") },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) Brand.soft else MaterialTheme.colorScheme.surface
        ),
        border = BorderStroke(
            1.dp,
            if (selected) Brand.action else MaterialTheme.colorScheme.outlineVariant
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = if (selected) Icons.Outlined.CheckCircle else Icons.Outlined.UploadFile,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = Brand.action
                )
            }
            Spacer(Modifier.width(14.dp))
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = if (selected) {
                        stringResource(R.string.topup_receipt_selected)
                    } else {
                        stringResource(R.string.topup_upload_receipt)
                    },
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
                // lastPathSegment is shown as a hint of the chosen item; for content URIs it is
                // the provider's path segment rather than a display name, and nothing is shown
                // when it is null.
                receiptUri?.lastPathSegment?.let { name ->
                    Text(
                        text = name,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Deterministic stylized QR-like grid drawn on Canvas.
 */
@Composable
private fun QrLikePattern(data: String, modifier: Modifier = Modifier) {
    // Draws a 25-by-25 grid: three corner squares are drawn in a fixed way, and every other cell
    // is dark or light depending on the bytes of data, so the same string always gives the same
    // picture.
    val cells = 25
    // The bytes are remembered per data value, so they are recomputed only when the address
    // changes.
    val bytes = remember(data) { data.toByteArray(Charsets.UTF_8) }
    val darkColor = Brand.action
    val lightColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(lightColor)
            .padding(12.dp),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Using the shorter side keeps cells square; with a 200dp box and 12dp padding the
            // canvas is 176dp wide, giving cells of 7.04dp.
            val cellSize = size.minDimension / cells
            for (y in 0 until cells) {
                for (x in 0 until cells) {
                    // Finder cells take precedence, so data bytes never change the three corner
                    // squares.
                    val dark = if (isFinder(cells, x, y)) {
                        finderFill(cells, x, y)
                    } else {
                        // The cell index 25*y+x runs from 0 to 624 and wraps over the byte count;
                        // with a 40-byte string, cell (3, 2) has index 53 and reads byte 13. The
                        // mask makes the byte unsigned.
                        val byte = bytes[(cells * y + x) % bytes.size].toInt() and 0xFF
                        // Only the low bit survives the final mask, and x*31 and y*17 have the
                        // same parity as x and y, so this is the parity of x+y+byte; e.g. x=3, y=2
                        // and byte 53 give 127 xor 53, an even value, so the cell is dark.
                        val bit = ((x * 31 + y * 17) xor byte) and 1
                        bit == 0
                    }
                    if (dark) {
                        drawRect(
                            color = darkColor,
                            topLeft = Offset(x * cellSize, y * cellSize),
                            size = Size(cellSize, cellSize)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Tests whether (x, y) lies in the 7-by-7 box whose top-left cell is (bx, by); both ranges exclude
 * bx+7 and by+7.
 */
private fun isFinderInBox(x: Int, y: Int, bx: Int, by: Int): Boolean =
    x in bx until bx + 7 && y in by until by + 7

/**
 * Marks the top-left, top-right and bottom-left boxes; there is no bottom-right box. With 25 cells
 * the far boxes start at index 18.
 */
private fun isFinder(cells: Int, x: Int, y: Int): Boolean =
    isFinderInBox(x, y, 0, 0) ||
        isFinderInBox(x, y, cells - 7, 0) ||
        isFinderInBox(x, y, 0, cells - 7)

/**
 * Assumes (x, y) is inside one of the finder boxes and works in that box's local 0..6 coordinates:
 * the outer ring is dark, the ring at 1 and 5 is light, and the 3-by-3 centre at 2..4 is dark.
 * E.g. x=20, y=3 gives lx=2, ly=3 and is dark, while x=19 gives lx=1 and is light.
 */
private fun finderFill(cells: Int, x: Int, y: Int): Boolean {
    val bx = if (x >= cells - 7) cells - 7 else 0
    val by = if (y >= cells - 7) cells - 7 else 0
    val lx = x - bx
    val ly = y - by
    return lx == 0 || lx == 6 || ly == 0 || ly == 6 || (lx in 2..4 && ly in 2..4)
}
