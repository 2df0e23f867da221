package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Numbers read from text (`NumberParser`, as settings, imported attributes and typed values are
 * read): blanks and control characters around the text and a byte order mark ignored, a decimal
 * comma read as a point, a whole number from a decimal text rounded while a long takes no
 * decimals, the fallback for a blank or unreadable text, yes/no from "true" or "1" only, an enum
 * constant by its name in any case or the default.
 */
class NumberTextRulesTest {

    private enum class Side { LEFT, RIGHT }

    @Test
    fun wholeNumbersFromTextAndDecimals() {
        assertEquals(42, NumberParser.parseInt(" 42\t"))
        // decimal text rounds to the nearest whole number, a comma read as the decimal point
        assertEquals(5, NumberParser.parseInt("4,6"))
        assertEquals(-4, NumberParser.parseInt("-4.4"))
        assertEquals(12, NumberParser.parseInt("\uFEFF12"))
        assertEquals(3, NumberParser.parseInt(2.7f))
        // a long is read only from whole-number text
        assertEquals(5000000000L, NumberParser.parseLong(" 5000000000 "))
        assertEquals(9L, NumberParser.parseLong("2.5", 9L))
    }

    @Test
    fun decimalsWithCommaAndByteOrderMark() {
        assertEquals(1.5, NumberParser.parseDouble("1,5"), 0.0)
        assertEquals(3.25, NumberParser.parseDouble("\uFEFF3.25 "), 0.0)
        assertEquals(-0.125f, NumberParser.parseFloat(" -0,125"), 0f)
        assertEquals(1000.0, NumberParser.parseDouble("1e3"), 0.0)
    }

    @Test
    fun blankOrUnreadableTextGivesTheFallback() {
        assertEquals(7, NumberParser.parseInt("", 7))
        assertEquals(7, NumberParser.parseInt("   ", 7))
        assertEquals(7, NumberParser.parseInt("abc", 7))
        assertEquals(7, NumberParser.parseInt(null, 7))
        assertEquals(2.0, NumberParser.parseDouble("1.2.3", 2.0), 0.0)
        assertEquals(2.0, NumberParser.parseDouble(null, 2.0), 0.0)
        assertTrue(NumberParser.parseDoubleOrNaN("x").isNaN())
        assertEquals(4L, NumberParser.parseLong(" ", 4L))
    }

    @Test
    fun yesNoAndEnumNames() {
        assertTrue(NumberParser.parseBoolean(" TRUE "))
        assertTrue(NumberParser.parseBoolean("1"))
        assertFalse(NumberParser.parseBoolean("yes", true))
        assertFalse(NumberParser.parseBoolean("0", true))
        assertTrue(NumberParser.parseBoolean(null, true))

        assertEquals(Side.RIGHT, NumberParser.parseEnum(Side::class.java, " right", Side.LEFT))
        assertEquals(Side.LEFT, NumberParser.parseEnum(Side::class.java, "middle", Side.LEFT))
    }
}
