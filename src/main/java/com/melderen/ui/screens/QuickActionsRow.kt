/*
 * Lazy list item content that shows a quick actions heading, a 12 dp gap and a full-width row of
 * four icon-labelled actions, in that order. The heading and labels come from string resources, so
 * they follow the device locale. Add money and new card forward taps to the constructor's
 * callbacks, and the LazyItemScope argument is not used.
 */
package com.melderen.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melderen.R

internal class QuickActionsRow(
    private val onAddMoneyClick: () -> Unit,
    private val onIssueCardClick: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The heading uses the theme's onSurface colour and titleMedium style at semi-bold weight,
        // so it follows light and dark themes.
        Text(
            text = stringResource(R.string.quick_actions),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )

        Spacer(Modifier.height(12.dp))

        // SpaceBetween puts the first and last actions at the row edges and splits the leftover
        // width into equal gaps. Top alignment lines up items of different heights by their tops.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            QuickActionItem(
                icon = Icons.Filled.Add,
                label = stringResource(R.string.add_money),
                onClick = onAddMoneyClick,
            )
            QuickActionItem(
                icon = Icons.Filled.Send,
                label = stringResource(R.string.send_money),
                onClick = { },
            )
            QuickActionItem(
                icon = Icons.Filled.CreditCard,
                label = stringResource(R.string.new_card),
                onClick = onIssueCardClick,
            )
            QuickActionItem(
                icon = Icons.Filled.MoreHoriz,
                label = stringResource(R.string.more),
                onClick = { },
            )
        }
    }
}
