/*
 * Shows a searchable country list during onboarding. The typed query filters the country list, and
 * the result is split into a suggested group shown first and a group with the remaining countries.
 * Tapping a row passes that country's ISO code and dial code to the view model. The query is kept
 * only in local Compose state, and the language flag is read from the default locale on each
 * recomposition.
 */
package com.melderen.ui.screens.onboarding

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melderen.R
import com.melderen.auth.AuthViewModel
import com.melderen.ui.screens.AuthTextField
import java.util.Locale

@Composable
fun CountrySelectScreen(viewModel: AuthViewModel) {
    // True only when the default locale's language is exactly "ar". Every other language shows the
    // non-Arabic name first.
    val isArabic = Locale.getDefault().language == "ar"
    // Held with remember, not rememberSaveable, so the typed query is lost on a configuration
    // change.
    var query by remember { mutableStateOf("") }

    // Recomputed only when the query or language changes. An empty query keeps every country.
    val filtered = remember(query, isArabic) {
        COUNTRIES.filter { it.matches(query, isArabic) }
    }
    // This filter and the next one split filtered by membership in SUGGESTED_ISOS. Each filtered
    // country lands in exactly one group and keeps its order. For example, five matches with two
    // suggested give two rows here and three in rest.
    val suggested = remember(filtered) { filtered.filter { it.iso in SUGGESTED_ISOS } }
    val rest = remember(filtered) { filtered.filter { it.iso !in SUGGESTED_ISOS } }

    OnboardingScaffold(
        titleRes = R.string.ob_country_title,
        subtitleRes = R.string.ob_country_subtitle,
        // Dev-only shortcut past KYC.
        onSkip = { viewModel.devSkipFromKyc() },
    ) {
        AuthTextField(
            value = query,
            onValueChange = { query = it },
            label = stringResource(R.string.ob_country_search_hint),
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        )
        Spacer(Modifier.height(16.dp))

        // weight(1f) makes the list take the height left under the search field and spacer, so
        // only the list scrolls.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // When the query leaves no suggested country, the 10dp gap is dropped too, so rest
            // starts at the top.
            if (suggested.isNotEmpty()) {
                // Rows are keyed by iso. The two groups never share a country, but LazyColumn
                // throws if COUNTRIES itself holds a repeated iso.
                items(suggested, key = { it.iso }) { country ->
                    CountryRow(country, isArabic) { viewModel.selectCountry(country.iso, country.dialCode) }
                }
                item { Spacer(Modifier.height(10.dp)) }
            }
            items(rest, key = { it.iso }) { country ->
                CountryRow(country, isArabic) { viewModel.selectCountry(country.iso, country.dialCode) }
            }
            // Trailing space so the last row is not flush with the bottom edge.
            item { Spacer(Modifier.height(16.dp)) }
        }
    }
}

@Composable
private fun CountryRow(country: Country, isArabic: Boolean, onClick: () -> Unit) {
    // Making the whole Surface clickable lets a tap anywhere on the row select the country.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(country.flag, fontSize = 26.sp)
            Spacer(Modifier.width(14.dp))
            // The weighted column takes the free width, which pushes the dial code to the row's
            // end.
            Column(Modifier.weight(1f)) {
                Text(
                    text = country.localizedName(isArabic),
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Medium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    // Show the name in the other language as a subtitle.
                    text = country.localizedName(!isArabic),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Text(
                text = country.dialCode,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
