package o

import app.TextChecks
import o.Geometry2
import java.util.regex.Pattern

/**
 * **Military Grid Reference System** references, converted through UTM projections.
 * Coordinates are formatted only between 80°S and 84°N.
 */
object MgrsCodec : CoordinateCodec<String>() {
    /** This codec, for callers that reach it through a field. */
    @JvmField
    val codec: MgrsCodec = this

    override fun to(wgsPoint: Geometry4.Point, revert: Boolean): String =
        encode(Geometry2(wgsPoint.x, wgsPoint.y), 5, revert)

    /** Reference of the [point] (first = longitude, second = latitude), as [encode]. */
    fun encode(point: Geometry.Point, precision: Int, useHtmlLineBreaks: Boolean): String =
        encode(Geometry2(point.first, point.second), precision, useHtmlLineBreaks)

    /** Column letters of the 100 km squares. */
    private val columnLetters = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M",
        "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    )

    /** Row letters of the 100 km squares. */
    private val rowLetters = arrayOf(
        "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M",
        "N", "P", "Q", "R", "S", "T", "U", "V"
    )

    /** Shared x buffer handed to the projection transform. */
    private val eastingHolder = DoubleArray(1)

    /** Shared y buffer handed to the projection transform. */
    private val northingHolder = DoubleArray(1)

    /** Shared z buffer handed to the projection transform, reset to zero before each use. */
    private val heightHolder = doubleArrayOf(0.0)

    /**
     * All calls share the holders above. Each call writes them, transforms, and reads the result
     * back before returning.
     */
    @JvmField
    val digits = 8

    /**
     * Parses an MGRS reference into a coordinate; blank input gives an empty point and a
     * malformed reference throws [IllegalArgumentException].
     */
    fun parse(reference: String): Geometry2 {
        if (!TextChecks.hasText(reference)) return Geometry2()

        // Drop spaces, then trim control characters from both ends.
        val cleaned = reference.replace(" ", "")
        // Trimming removes every character with a code at or below a space, not only whitespace.
        val normalized = cleaned.trim { it <= ' ' }

        val matcher = Pattern.compile("(\\d{1,2})([C-X&&[^IO]])([A-Z&&[^IO]])([A-Z&&[^IO]])(\\d{2,10})")
            .matcher(normalized)
        if (!matcher.matches()) {
            throw IllegalArgumentException("Invalid MGRS reference ($normalized)")
        }

        val lonZone = matcher.group(1).toInt()
        val latZone = matcher.group(2)[0]
        val eastLetter = matcher.group(3)[0]
        val northLetter = matcher.group(4)[0]
        val alphagir = matcher.group(5)
        val digitCount = alphagir.length
        // Odd digit counts are rejected because easting and northing need the same precision.
        if (digitCount % 2 != 0) {
            throw IllegalArgumentException("Invalid MGRS reference ($normalized)")
        }
        val half = digitCount / 2
        // Four digits give half = 2 and scale = 1000, so "1234" reads as 12 000 m and 34 000 m.
        val scale = Math.pow(10.0, (5 - half).toDouble()).toInt()
        val east = alphagir.substring(0, half).toInt()
        val north = alphagir.substring(half).toInt()

        // The column's position within its set of eight gives the 100 km easting. For example, U
        // has index 18, 18 % 8 + 1 = 3, and the easting becomes 300 000 m.
        val eastIndex = (100000.0 *
                ("ABCDEFGHJKLMNPQRSTUVWXYZ".indexOf(eastLetter) % 8 + 1) +
                east * scale * Math.pow(10.0, 0.0)).toInt()
        var northIndex = "ABCDEFGHJKLMNPQRSTUVWXYZ".indexOf(northLetter)
        // Row letters in even zones start five rows later.
        val polarOffset = (if (lonZone % 2 == 1) 0 else 5)
        northIndex = (northIndex + 20 -
                polarOffset) % 20
        // The band's latitude picks the 2,000 km cycle the row letter belongs to.
        val approximateBand = 100 * letterIndex(latZone) / 90.0
        // For band U (52°), approximateBand is 57.8. A row index of 17 rounds to 17 + 2*20 = 57,
        // giving a northing of 5 700 000 m plus the digits.
        val bandNorth = ((northIndex +
                Math.round((approximateBand - northIndex) / 20.0) * 20.0) * 100000.0 +
                north * scale * Math.pow(10.0, 0.0)).toInt()

        eastingHolder[0] = eastIndex.toDouble()
        northingHolder[0] = bandNorth.toDouble()
        heightHolder[0] = 0.0
        val pd = ProjectionData(eastingHolder, northingHolder, heightHolder)
        // The source and target systems are swapped relative to encode.
        AppContext.instance()
            .lookup(ProjectionStrings.forZone(lonZone), CrsHelper.describe())
            .transform(pd, 1L, 0)

        return Geometry2(eastingHolder[0], northingHolder[0])
    }

    /**
     * Formats a coordinate as an MGRS reference with five digits per component.
     */
    fun formatReference(coordinates: Geometry2, useHtmlLineBreaks: Boolean): String =
        encode(coordinates, 5, useHtmlLineBreaks)

    /**
     * Formats a coordinate as an MGRS reference with [precision] digits per component; returns
     * an empty string outside 80°S to 84°N.
     */
    fun encode(
        coordinates: Geometry2,
        precision: Int,
        useHtmlLineBreaks: Boolean
    ): String {
        if (coordinates.lat < -80.0 || coordinates.lat > 84.0) return ""

        val coordinateSystem = CrsHelper.describe()
        val utmZone = CrsHelper.zoneNumber(coordinates.lon)

        eastingHolder[0] = coordinates.lon
        northingHolder[0] = coordinates.lat
        heightHolder[0] = 0.0
        val pd = ProjectionData(eastingHolder, northingHolder, heightHolder)
        AppContext.instance()
            .lookup(coordinateSystem, ProjectionStrings.forLongitude(coordinates.lon))
            .transform(pd, 1L, 0)

        val location = Geometry2(eastingHolder[0], northingHolder[0])

        // Zones below 10 get a leading zero, so zone, band and square letters always fill the
        // first five characters that formatSpaced splits off.
        var grid = if (utmZone < 10) "0" else ""
        // Precision 5 gives power 1, which keeps whole metres. Precision 3 gives 100, so 45678 m
        // becomes 456.
        val scale = 5 - precision
        val power = Math.pow(10.0, scale.toDouble())

        location.lon = Math.round(location.lon).toDouble()
        location.lat = Math.round(location.lat).toDouble()

        // Easting and northing within the 100 km square, cut to the requested precision.
        val modulo = 100000.0
        var wrapped = location.lon % modulo
        if (wrapped >= 99999.5) wrapped = 99999.0
        val tile = (wrapped / power).toLong()

        // The zone's column set starts at (zone-1)%3*8 + 1. Zone 33 with an easting of 450 000
        // gives 16 + 4 = 20, which is letter V.
        val gridEasting = ((utmZone -
                1) % 3 shl 3) + 1 +
                Math.floor(location.lon / 100000.0) - 1.0

        wrapped = location.lat % modulo
        if (wrapped >= 99999.5) wrapped = 99999.0
        if (wrapped < 0.0) wrapped += 99999.5
        val northingTile = (wrapped / power).toLong()
        // A result of 0 wraps to the last row letter, V. Zone 33 with a northing of 5 700 000
        // gives (1 + 57) % 20 = 18, which is letter T.
        val gridNorthing = (((utmZone - 1) % 2 * 5 + 1 + Math.floor(location.lat / 100000.0)) % 20.0).toInt()

        return formatSpaced(
            grid +
                    utmZone +
                    CrsHelper.bandLetter(coordinates.lat) +
                    columnLetters[gridEasting.toInt() - 1] +
                    rowLetters[if (gridNorthing > 0) gridNorthing - 1 else gridNorthing + 19] +
                    StringHelper.pad(tile.toString(), precision) +
                    StringHelper.pad(northingTile.toString(), precision),
            useHtmlLineBreaks
        )
    }

    /**
     * Maps a latitude band letter to the latitude in the middle of the band.
     */
    private fun letterIndex(lotroSym: Char): Int {
        // Band X covers 12°, so its middle is 78 rather than the 76 the 8° formula would give.
        if (lotroSym == 'X') return 78
        return (("CDEFGHJKLMNPQRSTUVWXX".indexOf(lotroSym) shl 3) - 76)
    }

    /**
     * Breaks the reference after its first five characters (with a space or an HTML line break)
     * and puts a space between the easting and northing digits.
     */
    private fun formatSpaced(spacedLotro: String, useHtmlLineBreaks: Boolean): String {
        if (!TextChecks.hasText(spacedLotro)) return spacedLotro
        val result = StringBuilder()
        // "33UVT4567812345" becomes "33UVT 45678 12345".
        if (spacedLotro.length > 5) {
            result.append(spacedLotro.substring(0, 5))
            result.append(if (useHtmlLineBreaks) "<br />" else " ")
            val remainder = spacedLotro.substring(5)
            val midpoint = remainder.length / 2
            result.append(remainder.substring(0, midpoint))
            result.append(" ")
            result.append(remainder.substring(midpoint))
        } else {
            result.append(spacedLotro)
        }
        return result.toString()
    }

    override fun format(
        coordinates: Geometry2,
        useHtmlLineBreaks: Boolean
    ): Any = formatReference(coordinates, useHtmlLineBreaks)
}
