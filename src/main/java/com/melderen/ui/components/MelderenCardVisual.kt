/*
 * Draws a fixed-height dark payment card for one VirtualCard, stacking faint background arcs
 * underneath a padded column of content. The column holds a header row with the brand mark, an
 * optional status pill and an optional caller-supplied trailing control. Below that comes an
 * optional balance, then a bottom row with a hand-drawn chip, the card number, the cardholder name
 * and, only while details are visible, expiry and CVV. The single detailsVisible flag drives every
 * masking decision, so a caller toggles all sensitive fields at once. A frozen status dims the
 * content but not the card surface.
 */
package com.melderen.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melderen.R
import com.melderen.card.CardStatus
import com.melderen.card.VirtualCard
import com.melderen.ui.theme.Brand
import java.util.Locale

/**
 * The reusable "skeuomorphic" payment card.
 * Frozen cards dim; the number is masked and expiry/CVV are hidden until [detailsVisible].
 */
@Composable
fun MelderenCardVisual(
    card: VirtualCard,
    detailsVisible: Boolean,
    modifier: Modifier = Modifier,
    showBalance: Boolean = false,
    statusLabel: String? = null,
    trailing: @Composable (() -> Unit)? = null,
) {
    // The card always fills the available width and is 200dp tall, and the caller's modifier is
    // applied ahead of these size modifiers in the chain.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(200.dp),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = Brand.cardDark),
        elevation = CardDefaults.cardElevation(defaultElevation = 10.dp),
    ) {
        // Children of a Box are drawn in order, so the Canvas declared first paints underneath the
        // content column.
        Box(modifier = Modifier.fillMaxSize()) {
            // Faint geometric arcs in the background.
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Centred on the top-right corner, so only its lower-left quarter shows. The
                // radius uses minDimension, which is the height on a typical wide card: at 200dp
                // tall the radius is 110dp.
                drawCircle(
                    color = Color.White.copy(alpha = 0.05f),
                    radius = size.minDimension * 0.55f,
                    center = Offset(size.width, 0f),
                )
                // Centred on the bottom edge at 82% of the width, so only its upper half shows; a
                // 200dp-tall card gives a 70dp radius.
                drawCircle(
                    color = Color.White.copy(alpha = 0.04f),
                    radius = size.minDimension * 0.35f,
                    center = Offset(size.width * 0.82f, size.height),
                )
            }

            val frozen = card.status == CardStatus.FROZEN
            // The alpha applies to everything in this column, including the status pill and the
            // trailing control, while the background arcs and container colour stay at full
            // strength.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp)
                    .alpha(if (frozen) 0.5f else 1f),
            ) {
                // Header: brand + status + optional trailing control
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // White rounded tile behind a black card icon; the icon has a null content
                    // description, so accessibility services treat it as decorative.
                    Box(
                        modifier = Modifier
                            .size(28.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color.White),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            Icons.Filled.CreditCard,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.Black,
                        )
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(
                        "Melderen",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.sp,
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // A weighted spacer takes all leftover width, pushing the status pill and
                    // trailing control to the end of the row.
                    Spacer(Modifier.weight(1f))
                    if (statusLabel != null) {
                        Surface(
                            shape = RoundedCornerShape(8.dp),
                            color = Color.White.copy(alpha = 0.15f),
                        ) {
                            Text(
                                statusLabel,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                color = Color.White,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        // This gap is added whenever the pill is shown, even when no trailing
                        // control follows it.
                        Spacer(Modifier.width(4.dp))
                    }
                    // Rendered last in the header and inside the dimmed column, so a frozen card
                    // also dims this control.
                    trailing?.invoke()
                }

                // Balance (optional)
                if (showBalance) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        stringResource(R.string.total_balance),
                        color = Color.White.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Forcing left-to-right keeps the dollar sign ahead of the digits in
                    // right-to-left locales. Locale.US fixes the decimal point, so a balance of
                    // 1234.5 renders as $1234.50, with no grouping separator. While details are
                    // hidden, a fixed run of dots appears instead.
                    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                        Text(
                            if (detailsVisible) "$" + String.format(Locale.US, "%.2f", card.balance) else "••••••",
                            color = Color.White,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.headlineMedium,
                        )
                    }
                }

                // A weighted spacer pushes the bottom row to the bottom edge whether or not the
                // balance block is present.
                Spacer(Modifier.weight(1f))

                // Chip + masked numbers + expiry/CVV at the bottom
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    // Under the left-to-right override, the chip stays on the left and the number
                    // reads in its usual order in every locale.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Chip
                        Canvas(modifier = Modifier.width(38.dp).height(28.dp)) {
                            // Chip body with 6dp corners; the lines drawn over it are translucent
                            // black so the chip colour shows through.
                            drawRoundRect(
                                color = Brand.chip,
                                cornerRadius = CornerRadius(6.dp.toPx(), 6.dp.toPx()),
                            )
                            val line = Color.Black.copy(alpha = 0.25f)
                            val w = size.width
                            val h = size.height
                            // Stroke width is 1dp converted to pixels, so the lines keep the same
                            // physical thickness on every screen density.
                            val sw = 1.dp.toPx()
                            // The first three lines form a bracket open to the left edge. On a 38
                            // by 28dp chip it runs from the left edge at 9.8dp down, across to
                            // 11.4dp, down to 19.6dp, and back to the left edge.
                            drawLine(line, Offset(0f, h * 0.35f), Offset(w * 0.3f, h * 0.35f), sw)
                            drawLine(line, Offset(w * 0.3f, h * 0.35f), Offset(w * 0.3f, h * 0.7f), sw)
                            drawLine(line, Offset(w * 0.3f, h * 0.7f), Offset(0f, h * 0.7f), sw)
                            // A full-height vertical line at 60% of the width, with a horizontal
                            // branch from it to the right edge at half height.
                            drawLine(line, Offset(w * 0.6f, 0f), Offset(w * 0.6f, h), sw)
                            drawLine(line, Offset(w * 0.6f, h * 0.5f), Offset(w, h * 0.5f), sw)
                        }
                        Spacer(Modifier.width(14.dp))
                        // Taking the remaining width here pushes the expiry and CVV column against
                        // the end of the row.
                        Column(modifier = Modifier.weight(1f)) {
                            // The visible branch shows cardNumber exactly as stored. The masked
                            // branch keeps only its last four characters, which come from the raw
                            // string, and a number shorter than four characters is shown whole.
                            val number = if (detailsVisible) {
                                card.cardNumber
                            } else {
                                "**** **** **** ${card.cardNumber.takeLast(4)}"
                            }
                            Text(
                                number,
                                color = Color.White.copy(alpha = 0.9f),
                                fontWeight = FontWeight.Medium,
                                letterSpacing = 2.sp,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // Kotlin's uppercase() ignores the device locale, so the name is
                            // uppercased the same way everywhere.
                            Text(
                                card.cardholderName.uppercase(),
                                color = Color.White.copy(alpha = 0.5f),
                                letterSpacing = 1.sp,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                        // When details are hidden, no placeholder is drawn for expiry and CVV, and
                        // the number column fills the full width.
                        if (detailsVisible) {
                            Column(horizontalAlignment = Alignment.End) {
                                Text(
                                    "EXP ${card.expiryDate}",
                                    color = Color.White.copy(alpha = 0.8f),
                                    letterSpacing = 1.sp,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                                Text(
                                    "CVV ${card.cvv}",
                                    color = Color.White.copy(alpha = 0.8f),
                                    letterSpacing = 1.sp,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
