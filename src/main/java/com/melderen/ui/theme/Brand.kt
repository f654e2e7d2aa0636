package com.melderen.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Brand-specific colors that don't belong in the shared Material [MaterialTheme].
 *
 * Some surfaces in Melderen are intentionally *invariant* — they stay black in light
 * mode and invert to near-white in dark mode. Route every one of those surfaces
 * through [action] so a single change here updates the whole app.
 */
object Brand {
    // Near-black and near-white rather than pure values.
    private val Black = Color(0xFF111111)
    private val White = Color(0xFFF5F5F5)

    // Dark-mode card fills (static palette, not from MaterialTheme.surface).
    private val CardDark = Color(0xFF161616)
    private val CardDarkSoft = Color(0xFF242424)
    // Chip accent color.
    private val Chip = Color(0xFFC9A96A)

    /**
     * Solid primary action color — black in light mode, white in dark mode.
     * Use for fills for the main action.
     */
    val action: Color
        /**
         * Composable because it reads the theme through isDark.
         */
        @Composable get() = if (isDark) White else Black

    /**
     * Content color sitting on top of [action] — white on the black pill (light mode),
     * black on the white pill (dark mode).
     */
    val onAction: Color
        /**
         * Light mode uses pure Color.White on the near-black pill; dark mode uses the near-black
         * Black.
         */
        @Composable get() = if (isDark) Black else Color.White

    /**
     * Soft tint of [action] (10% alpha) for subtle fills that should read as
     * "action-tinted but not loud".
     */
    val soft: Color
        /**
         * Derived from action, so it flips with the theme along with it.
         */
        @Composable get() = action.copy(alpha = 0.10f)

    // Static card and chip colors, independent of the MaterialTheme.
    val cardDark: Color get() = CardDark
    val cardDarkSoft: Color get() = CardDarkSoft
    val chip: Color get() = Chip

    /** True when the current [MaterialTheme.colorScheme] is dark (background luminance < 0.5). */
    val isDark: Boolean
        /**
         * Reads the active colorScheme instead of a dark-theme flag, so it follows nested themes.
         * BackgroundDark has a luminance of about 0.006 and BackgroundLight about 0.96.
         */
        @Composable get() = MaterialTheme.colorScheme.background.luminance() < 0.5f
}
