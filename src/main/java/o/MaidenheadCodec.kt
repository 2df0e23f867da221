package o

import o.Geometry2
import java.util.Locale

/**
 * **Maidenhead locator** — parses locators of four, six, eight or ten characters, where letter and
 * digit pairs alternate (for instance `JO31`, `JO31NV`, `JO31NV10`), and formats coordinates as
 * ten-character locators.
 */
object MaidenheadCodec : CoordinateCodec<String>() {

    /** This codec, for callers that reach it through a field. */
    @JvmField
    val codec: MaidenheadCodec = this

    override fun to(wgsPoint: Geometry4.Point, revert: Boolean): String =
        encode(Geometry2(wgsPoint.x, wgsPoint.y), revert)

    /** Locator of the [point] (first = longitude, second = latitude), as [encode]. */
    fun encode(point: Geometry.Point, htmlBreaks: Boolean): String =
        encode(Geometry2(point.first, point.second), htmlBreaks)

    /**
     * Returns the centre of the cell named by the locator: the first pair gives a 20°×10° cell,
     * the following pairs narrow it to 2°×1°, 2/24°×1/24°, 2/240°×1/240° and 2/5760°×1/5760°.
     */
    fun parse(locator: String): Geometry2 {
        // Upper-casing lets the lower-case letter pairs that encode writes parse back. No length
        // check is made, so input shorter than four characters, or of odd length, throws
        // StringIndexOutOfBoundsException.
        val normalized = locator.uppercase(Locale.ROOT)
        // Letters count from 'A' (code 65) and digits from '0' (code 48). For JO31, J=9 gives
        // 9*20-180 = 0, and digit 3 adds 6, so the west edge is 6°. O=14 and digit 1 give a south
        // edge of 51°.
        var longitude = (normalized[0].code - 65) * 20.0 - 180.0 + (normalized[2].code - 48) * 2.0
        var latitude = (normalized[1].code - 65) * 10.0 - 90.0 + (normalized[3].code - 48)
        var longitudeSpan: Double
        var latitudeSpan: Double
        if (normalized.length >= 5) {
            // Each letter step is 2/24° of longitude and 1/24° of latitude. For JO31NV, N=13 adds
            // 1.0833° and V=21 adds 0.875°.
            longitude += (normalized[4].code - 65) * 2.0 * (1.0 / 24.0)
            latitude += (normalized[5].code - 65) * (1.0 / 24.0)
            if (normalized.length >= 7) {
                longitude += (normalized[6].code - 48) * 2.0 * (1.0 / 240.0)
                latitude += (normalized[7].code - 48) * (1.0 / 240.0)
                if (normalized.length >= 9) {
                    longitude += (normalized[8].code - 65) * 2.0 * (1.0 / 5760.0)
                    latitude += (normalized[9].code - 65) * (1.0 / 5760.0)
                    // The span is half the last cell's size, so adding it moves the south-west
                    // corner to the centre.
                    longitudeSpan = (1.0 / 5760.0) * 2.0 / 2.0
                    latitudeSpan = (1.0 / 5760.0) / 2.0
                } else {
                    longitudeSpan = (1.0 / 240.0) * 2.0 / 2.0
                    latitudeSpan = (1.0 / 240.0) / 2.0
                }
            } else {
                longitudeSpan = (1.0 / 24.0) * 2.0 / 2.0
                latitudeSpan = (1.0 / 24.0) / 2.0
            }
        } else {
            longitudeSpan = 2.0 / 2.0
            latitudeSpan = 1.0 / 2.0
        }
        // JO31 returns (7.0, 51.5): the corner (6, 51) plus half of a 2°×1° cell.
        return Geometry2(longitude + longitudeSpan, latitude + latitudeSpan)
    }

    /**
     * Builds a ten-character locator by appending each pair as character codes offset from
     * `'A'`, `'0'` or `'a'`; the line-break flag is not used.
     */
    fun encode(coordinates: Geometry2, htmlBreaks: Boolean): String {
        val sb = StringBuilder()
        // Shifting to 0..360 and 0..180 keeps every value non-negative, so toInt() truncation acts
        // as floor.
        val longitude = coordinates.lon + 180.0
        val latitude = coordinates.lat + 90.0
        val fieldLon = (longitude / 20.0).toInt().toDouble()
        var remLon = longitude - fieldLon * 20.0
        appendChar(sb, 65, fieldLon.toInt())
        val fieldLat = (latitude / 10.0).toInt().toDouble()
        var remLat = latitude - fieldLat * 10.0
        appendChar(sb, 65, fieldLat.toInt())
        val squareLon = (remLon / 2.0).toInt().toDouble()
        remLon -= squareLon * 2.0
        appendChar(sb, 48, squareLon.toInt())
        val squareLat = remLat.toInt().toDouble()
        remLat -= squareLat
        appendChar(sb, 48, squareLat.toInt())
        // The remainder is below 2°, and 12 steps per degree give indices 0..23 of 5′ each.
        // Latitude uses 24 steps per degree over its 1° remainder.
        val subLon = (remLon * 12.0).toInt()
        remLon -= subLon / 12.0
        appendChar(sb, 97, subLon)
        val subLat = (remLat * 24.0).toInt()
        remLat -= subLat / 24.0
        appendChar(sb, 97, subLat)
        // The remainder is below 1/12°, so 120 steps per degree give a digit from 0 to 9.
        val subsubLon = (remLon * 120.0).toInt()
        remLon -= subsubLon / 120.0
        appendChar(sb, 48, subsubLon)
        val subsubLat = (remLat * 240.0).toInt()
        remLat -= subsubLat / 240.0
        appendChar(sb, 48, subsubLat)
        // The longitude remainder is below 1/120°, and 2880 steps per degree give 0..23. Latitude
        // uses 5760 steps per degree over its 1/240° remainder.
        appendChar(sb, 97, (remLon * 2880.0).toInt())
        appendChar(sb, 97, (remLat * 5760.0).toInt())
        return sb.toString()
    }

    /**
     * Appends the character whose code is [base] plus [offset].
     */
    private fun appendChar(sb: StringBuilder, base: Int, offset: Int) {
        // Character.toChars returns a char array, which is appended as one character.
        sb.append(Character.toChars(base + offset))
    }

    override fun format(
        coordinates: Geometry2,
        useHtmlLineBreaks: Boolean
    ): Any = encode(coordinates, useHtmlLineBreaks)
}
