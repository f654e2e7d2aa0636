/*
 * Checks Country's search matching and its flag on one sample country.
 */
package com.melderen

import com.melderen.ui.screens.onboarding.Country
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CountryTest {
    private val saudi = Country("SA", "Saudi Arabia", "السعودية", "+966")

    /**
     * A blank query matches. Name and ISO code match case-insensitively by substring, and the dial
     * code matches with or without its plus. The Arabic name is tried with isArabic set.
     */
    @Test fun searchMatchesNameIsoDialCodeAndArabicName() {
        assertTrue(saudi.matches("  ", isArabic = false))
        assertTrue(saudi.matches("ARAB", isArabic = false))
        assertTrue(saudi.matches("sa", isArabic = false))
        assertTrue(saudi.matches("966", isArabic = false))
        assertTrue(saudi.matches("+966", isArabic = false))
        assertTrue(saudi.matches("السعو", isArabic = true))
        assertFalse(saudi.matches("egypt", isArabic = false))
        assertFalse(saudi.matches("+20", isArabic = false))
    }

    @Test fun flagIsTheRegionalIndicatorPair() {
        assertEquals("\uD83C\uDDF8\uD83C\uDDE6", saudi.flag)
        // A lowercase ISO code gives the same flag, so the flag does not depend on the code's
        // case.
        assertEquals(saudi.flag, saudi.copy(iso = "sa").flag)
    }
}
