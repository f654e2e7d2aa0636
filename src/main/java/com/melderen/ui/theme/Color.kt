/*
 * Fixed palette of Compose colors that does no theme lookup. Theme.kt picks between the Light and
 * Dark pairs below, while the primary, secondary, tertiary and error values are the same in both
 * modes.
 */
package com.melderen.ui.theme

import androidx.compose.ui.graphics.Color

val Primary = Color(0xFF6366F1)
val PrimaryVariant = Color(0xFF4F46E5)
val Secondary = Color(0xFF10B981)
val Tertiary = Color(0xFFEC4899)
val BackgroundLight = Color(0xFFFAFAFA)
val BackgroundDark = Color(0xFF121212)
val SurfaceLight = Color(0xFFFFFFFF)
val SurfaceDark = Color(0xFF1E1E1E)
val Error = Color(0xFFEF4444)
val OnPrimary = Color.White
val OnSecondary = Color.White
/**
 * Within each mode, OnBackground and OnSurface hold the same value.
 */
val OnBackgroundLight = Color(0xFF1F2937)
val OnBackgroundDark = Color(0xFFF9FAFB)
val OnSurfaceLight = Color(0xFF1F2937)
val OnSurfaceDark = Color(0xFFF9FAFB)

// The gradient runs from Primary to Tertiary.
val GradientStart = Primary
val GradientEnd = Tertiary

// Muted slate for unselected navigation items.
val SlateLight = Color(0xFF94A3B8)
