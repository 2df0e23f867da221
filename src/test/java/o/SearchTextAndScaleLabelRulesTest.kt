package o

import o.DigitPadder.normalize
import o.DigitPadder.removeRedundantZeros
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The text rules of DigitPadder and StringMatcher that search and the map's scale bar rest on:
 * a scale label loses the redundant zeros of its number and only those; a name is folded for the
 * address search (accents stripped, punctuation to single spaces); the track filter's text match
 * ignores case, and accents when asked; the address search ranks a name by where the text starts.
 */
@RunWith(RobolectricTestRunner::class)
class SearchTextAndScaleLabelRulesTest {

    @Test
    fun scaleLabelLosesOnlyRedundantZeros() {
        assertEquals("2 km", DigitPadder.pad("2.00 km"))
        assertEquals("1.5 km", DigitPadder.pad("1.50 km"))
        assertEquals("1,5 mi", DigitPadder.pad("1,50 mi"))
        // zeros before the separator are part of the number
        assertEquals("100 m", DigitPadder.pad("100.0 m"))
        assertEquals("0.05 nm", DigitPadder.pad("0.05 nm"))
        // no decimal separator: unchanged
        assertEquals("500 m", DigitPadder.pad("500 m"))
        // more than two parts is not a label it knows: unchanged
        assertEquals("1.0 km per h", "1.0 km per h".removeRedundantZeros())
    }

    @Test
    fun namesAreFoldedForTheAddressSearch() {
        assertEquals("Cafe au lait", "Café-au  lait!".normalize())
        assertEquals("Zlutoucky kun", "Žluťoučký kůň".normalize())
        assertEquals("St Peter s Square", "St. Peter's Square".normalize())
        assertEquals("", "   ".normalize())
    }

    @Test
    fun trackFilterTextMatchIgnoresCaseAndAccentsWhenAsked() {
        assertTrue("Morning Ride".containsText("RIDE"))
        assertTrue("Morning Ride".containsText("ning r"))
        assertFalse("Morning Ride".containsText("Rides"))
        // an empty search matches nothing
        assertFalse("Morning Ride".containsText(""))
        // accents count unless folded
        assertFalse("Výlet na Sněžku".containsText("snezku"))
        assertTrue("Výlet na Sněžku".containsText("snezku", true))
        assertTrue("Výlet na Sněžku".containsText("na-snežku", true))
    }

    @Test
    fun addressSearchRanksNamesByWhereTheTextStarts() {
        assertEquals(0, DigitPadder.countMatches("Praha hlavní nádraží", "praha"))
        assertEquals(6, DigitPadder.countMatches("Horní Praha", "PRAHA"))
        assertEquals(Int.MAX_VALUE, DigitPadder.countMatches("Brno", "praha"))
        assertEquals(Int.MAX_VALUE, DigitPadder.countMatches(null, "praha"))
        assertEquals(Int.MAX_VALUE, DigitPadder.countMatches("Praha", ""))
    }
}
