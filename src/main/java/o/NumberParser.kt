/*
 * Converts loosely typed values (numbers, strings, or any object through toString) to Int, Long,
 * Float, Double, Boolean or enum constants. Each type has an OrNull parser that gives null on
 * blank or unparsable input, and a wrapper that substitutes a fallback (0, false or NaN). Several
 * alias names forward to those wrappers, and a screen-size check for tablets sits alongside.
 */
package o
import app.Logger4

internal object NumberParser {

    /** [value] as a float (a picker's value stored in a float field). */
    @JvmStatic
    fun convert(value: Double): Float = value.toFloat()

    /** True on a tablet: the smallest side of the screen is at least 600 dp. */
    @JvmStatic
    fun isTablet(): Boolean = AppContext.context.resources.configuration.smallestScreenWidthDp >= 600

    /** True when lists may show their detail beside them (two panels): on a tablet. */
    @JvmStatic
    fun isDualScreenSupported(): Boolean = isTablet()


    /**
     * getInt, parse, toInt and int all reach parseInt with its fallback of 0, so null or
     * unparsable input yields 0 rather than an error.
     */
    fun getInt(value: Any?): Int = parseInt(value)

    fun parse(value: Any?): Int = parseInt(value)

    fun toInt(value: Any?): Int = parseInt(value)

    /** The value as a number, as [getInt], [getFloat] and [getDouble]. */
    fun int(value: Any?): Int = getInt(value)

    fun float(value: Any?): Float = getFloat(value)

    fun double(value: Any?): Double = getDouble(value)

    fun getFloat(value: Any?): Float = parseFloat(value)

    fun toFloat(value: Any?): Float = parseFloat(value)

    fun toLong(value: Any?): Long = parseLong(value)

    /** Number of [value], 0 if it is none (never null). */
    fun toFloatNN(value: Any?): Float = parseFloat(value)

    fun getDouble(value: Any?): Double = parseDouble(value)

    /**
     * Returns fallback whenever parseIntOrNull gives null, e.g. parseInt("abc", -1) is -1.
     */
    @JvmStatic
    @JvmOverloads
    fun parseInt(value: Any?, fallback: Int = 0): Int {
        return parseIntOrNull(value) ?: fallback
    }

    /**
     * Tries an exact integer first, then reads the value as a decimal rounded by Math.rint, which
     * rounds halves to even: "2.5" gives 2, "3,5" gives 4, and "3000000000" gives 2147483647
     * because Double.toInt clamps.
     */
    fun parseIntOrNull(value: Any?): Int? {
        when (value) {
            is Int -> try {
                return (value)
            } catch (e: Exception) {
            }

            is Short -> try {
                return (value).toInt()
            } catch (e: Exception) {
            }

            is String -> {
                if (value.isBlank()) return null
                try {
                    return value.trim { it <= ' ' }.toInt()
                } catch (e: Exception) {
                }
            }

            else -> {
                // Covers null too: null.toString() is "null", which fails here and in
                // parseDoubleOrNull, so the result is null.
                try {
                    return value.toString().trim { it <= ' ' }.toInt()
                } catch (e: Exception) {
                }
            }
        }
        // fall back to a rounded decimal value
        return parseDoubleOrNull(value)?.let { el -> Math.rint(el).toInt() }
    }

    @JvmOverloads
    @JvmStatic
    fun parseLong(value: Any?, fallback: Long = 0L): Long {
        return parseLongOrNull(value) ?: fallback
    }

    /**
     * Has no decimal fallback: "1.5" or "2,0" gives null, so parseLong returns its fallback.
     */
    fun parseLongOrNull(value: Any?): Long? {
        return try {
            if (value is String) {
                if (value.isBlank()) return null
                value.trim { it <= ' ' }.toLong()
            } else {
                value.toString().trim { it <= ' ' }.toLong()
            }
        } catch (e: Exception) {
            null
        }
    }

    @JvmOverloads
    @JvmStatic
    fun parseFloat(value: Any?, fallback: Float = 0f): Float {
        return parseFloatOrNull(value) ?: fallback
    }

    /**
     * Trims, turns a comma into a dot and removes U+FEFF characters before parsing, so " 1,5"
     * gives 1.5.
     */
    fun parseFloatOrNull(value: Any?): Float? {
        return try {
            if (value is String) {
                if (value.isBlank()) return null
                value.trim { it <= ' ' }
            } else {
                value.toString().trim { it <= ' ' }
            }
                .replace(",", ".")
                .replace("\uFEFF", "")
                .toFloat()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Unlike parseFloat, an unparsable value gives NaN, which stays distinct from a parsed 0.
     */
    fun parseFloatOrNaN(value: Any?): Float {
        return parseFloatOrNull(value) ?: Float.NaN
    }

    @JvmOverloads
    @JvmStatic
    fun parseDouble(value: Any?, fallback: Double = 0.0): Double {
        return parseDoubleOrNull(value) ?: fallback
    }

    /**
     * Same steps as parseFloatOrNull at double precision; parseIntOrNull relies on it for its
     * rounding fallback.
     */
    fun parseDoubleOrNull(value: Any?): Double? {
        return try {
            if (value is String) {
                if (value.isBlank()) return null
                value.trim { it <= ' ' }
            } else {
                value.toString().trim { it <= ' ' }
            }
                .replace(",", ".")
                .replace("\uFEFF", "")
                .toDouble()
        } catch (e: Exception) {
            null
        }
    }

    fun parseDoubleOrNaN(value: Any?): Double {
        return parseDoubleOrNull(value) ?: Double.NaN
    }

    /**
     * fallback applies only to null input, because parseBooleanOrNull returns false, not null, for
     * any other value.
     */
    @JvmOverloads
    fun parseBoolean(value: Any?, fallback: Boolean = false): Boolean {
        return parseBooleanOrNull(value) ?: fallback
    }

    /** Whether [value] is set: "true", or a number other than 0. */
    fun isValid(value: String?): Boolean =
        parseBooleanOrNull(value) == true || (parseDoubleOrNull(value) ?: 0.0) != 0.0

    /**
     * Only "true" in any case or "1", after trimming, give true; "yes" or "1.0" give false.
     */
    fun parseBooleanOrNull(value: Any?): Boolean? {
        if (value == null) {
            return null
        }
        return try {
            when (value.toString().lowercase().trim { it <= ' ' }) {
                "true", "1" -> true
                else -> false
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Uppercases and trims value before lookup, so " red" matches RED; an unknown name is logged
     * and default is returned.
     */
    @JvmStatic
    fun <E : Enum<E>> parseEnum(clazz: Class<E>, value: String, default: E): E {
        return try {
            java.lang.Enum.valueOf(clazz, value.uppercase().trim { it <= ' ' })
        } catch (e: IllegalArgumentException) {
            Logger4.d("valueOfEnum($clazz, $value, $default), unable to find item")
            default
        }
    }

    /**
     * Same lookup as parseEnum, but a miss gives null.
     */
    fun <E : Enum<E>> parseEnumOrNull(clazz: Class<E>, value: String): E? {
        return try {
            java.lang.Enum.valueOf(clazz, value.uppercase().trim { it <= ' ' })
        } catch (e: IllegalArgumentException) {
            Logger4.d("valueOfEnum($clazz, $value), unable to find item")
            null
        }
    }
}
