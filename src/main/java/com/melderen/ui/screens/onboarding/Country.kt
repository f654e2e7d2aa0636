package com.melderen.ui.screens.onboarding

/**
 * Country entry for the onboarding country and dial-code picker.
 *
 * Pure data class; no Compose dependency, easy to test in JVM unit tests.
 */
data class Country(
    /** ISO 3166-1 alpha-2 (e.g. "SA"). Used to derive the flag emoji. */
    val iso: String,
    /** English/Latin name shown when app language is EN. */
    val nameEn: String,
    /** Arabic script name shown when app language is AR. */
    val nameAr: String,
    /** International dialling prefix including the leading `+` (e.g. "+966"). */
    val dialCode: String,
) {
    /**
     * Unicode flag emoji derived from the ISO 3166-1 alpha-2 code.
     * Each letter maps to regional-indicator U+1F1E6..U+1F1FF, so "SA" → 🇸🇦.
     */
    val flag: String
        get() = buildString {
            // Only A–Z land in the regional-indicator block; 'S' (0x53) gives 0x1F1E6 - 0x41 +
            // 0x53 = 0x1F1F8.
            iso.uppercase().forEach { char ->
                appendCodePoint(0x1F1E6 - 'A'.code + char.code)
            }
        }

    /** Display label for the active locale (Arabic if AR, otherwise English). */
    fun localizedName(isArabic: Boolean): String = if (isArabic) nameAr else nameEn

    /**
     * Substring match used by the search field — matches dial code, ISO, English
     * name or Arabic name. Case-insensitive on Latin text; Arabic compared as
     * given after trimming.
     */
    fun matches(query: String, isArabic: Boolean): Boolean {
        val q = query.trim().lowercase()
        // A blank or whitespace-only query matches every country, so clearing the search field
        // shows the full list.
        if (q.isEmpty()) return true
        // The `+` is stripped on both sides, so "966" and "+966" both match "+966".
        return nameEn.lowercase().contains(q)
            || nameAr.contains(query.trim())
            || iso.lowercase().contains(q)
            || dialCode.removePrefix("+").contains(q.removePrefix("+"))
    }
}
