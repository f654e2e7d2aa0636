/*
 * Lays out the shared frame of the onboarding and KYC steps as one full-screen column. On top is a
 * row with an optional back button and the skip button, then a bold title and a muted subtitle
 * from string resources, then the caller's content. Content runs in the same ColumnScope, so steps
 * can use column modifiers such as weight directly.
 */
package com.melderen.ui.screens.onboarding

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melderen.ui.screens.BackArrowIcon
import com.melderen.ui.screens.DevSkipButton

/**
 * Frame of every onboarding and KYC step: back (where there is a step to go back to), the dev
 * skip, title and subtitle, then the step's own content.
 */
@Composable
fun OnboardingScaffold(
    @StringRes titleRes: Int,
    @StringRes subtitleRes: Int,
    onSkip: () -> Unit,
    onBack: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Background comes before the status and navigation bar padding, so the colour fills behind
    // the system bars while the children sit inside them. The 24 dp horizontal padding applies to
    // everything below.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 24.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A null onBack drops the arrow entirely; the weighted spacer still pushes the skip
            // button to the end of the row either way.
            if (onBack != null) {
                IconButton(onClick = onBack) {
                    BackArrowIcon(tint = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Spacer(Modifier.weight(1f))
            DevSkipButton(onClick = onSkip)
        }
        Spacer(Modifier.height(12.dp))
        Text(
            text = stringResource(titleRes),
            color = MaterialTheme.colorScheme.onBackground,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
        )
        Text(
            text = stringResource(subtitleRes),
            modifier = Modifier.padding(top = 6.dp, bottom = 20.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Content follows the subtitle, whose 20 dp bottom padding sets the gap before the first
        // child.
        content()
    }
}
