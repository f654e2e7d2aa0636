/*
 * Shows a modal bottom sheet that lists the top-up methods in METHOD_OPTIONS, each row with an
 * emoji, a title and a description taken from string resources. A tap on a row hands that row's
 * TopUpMethod to onSelect, and dismissing the sheet goes to onDismiss. Nothing here closes the
 * sheet after a selection, so the caller decides whether to stop showing it once onSelect runs.
 */
package com.melderen.topup

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melderen.R

/**
 * The list order is the row order on screen. Each entry pairs a TopUpMethod with its emoji and the
 * title and description string resources, which a row reads as method, emoji, titleRes and
 * descRes.
 */
private val METHOD_OPTIONS = listOf(
    MethodOption(TopUpMethod.USDT_BEP20, "💵", R.string.topup_method_usdt, R.string.topup_method_usdt_desc),
    MethodOption(TopUpMethod.BANKAK, "🏦", R.string.topup_method_bankak, R.string.topup_method_bankak_desc),
    MethodOption(TopUpMethod.VODAFONE_CASH, "📱", R.string.topup_method_vodafone, R.string.topup_method_vodafone_desc),
)

/**
 * Bottom sheet listing the ways to add money; a row hands its method to [onSelect].
 */
@Composable
fun AddMoneySheet(onDismiss: () -> Unit, onSelect: (TopUpMethod) -> Unit) {
    // onDismissRequest fires when the user swipes the sheet down or taps outside it. The sheet
    // keeps showing for as long as the caller keeps composing it.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
            Text(
                text = stringResource(R.string.add_money),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(12.dp))
            // In each row's modifier chain, clickable comes before padding, so the touch target
            // includes the 12dp above and below the texts, not only the texts themselves.
            METHOD_OPTIONS.forEach { option ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSelect(option.method) }
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The emoji is drawn as plain text at 26sp, so its look depends on the
                    // device's emoji font.
                    Text(option.emoji, fontSize = 26.sp)
                    Spacer(Modifier.width(14.dp))
                    Column {
                        Text(
                            text = stringResource(option.titleRes),
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.Medium,
                        )
                        Text(
                            text = stringResource(option.descRes),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
