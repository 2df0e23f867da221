/*
 * Converts between grid references and longitude/latitude in degrees for the OSGB36 and Irish
 * grids, using a Transverse Mercator projection. toLatLon parses a reference into easting and
 * northing and inverts the projection on the grid's ellipsoid. It does this by iterating latitude
 * and then applying series terms, and then moves the radian result onto Ellipsoid.default with
 * helmertTransform. toGridReference runs the reverse path: degrees to radians, Helmert from
 * Ellipsoid.default to the grid's ellipsoid, the forward series, then formatReference at ten
 * figures. The projection parameters latitudeOfOrigin and longitudeOfOrigin are used as radians,
 * while callers' coordinates are in degrees.
 */
package o

import o.Geometry.Coord
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Helmert transform, grid-reference parsing, and grid-reference
 * formatting for the OSGB36 and Irish grids.
 */
object GridReferenceConverter {

    /**
     * Sets how many letters lead a reference: OSGB36 uses two and IRISH_GRID one, whose implied
     * first letter is fixed in parseReference and dropped in formatReference.
     */
    enum class GridSystem { OSGB36, IRISH_GRID }

    /**
     * Converts a grid reference string to a coordinate with
     * x = longitude and y = latitude, both in degrees.
     */
    fun toLatLon(
        gridSystem: GridSystem,
        gridRef: String,
        helmertParams: HelmertParams,
        ellipsoid: Ellipsoid,
        falseNorthing: Double,
        falseEasting: Double,
        scaleFactor: Double,
        latitudeOfOrigin: Double,
        longitudeOfOrigin: Double
    ): Coord {
        // x is the full easting and y the full northing, in the same units as falseEasting and
        // falseNorthing.
        val coord = parseReference(gridSystem, gridRef)

        // Despite its name, n is the easting offset from the false origin, and the series below
        // use powers of it.
        val n = coord.x - falseEasting
        val el = ellipsoid.semiMajorAxis
        val er = ellipsoid.semiMinorAxis
        val e2 = ellipsoid.eccentricitySquared
        // Latitude starts at the latitude of origin, and each pass adds the northing not yet
        // covered by the arc, divided by the scaled semi-major axis.
        var nLatRad = latitudeOfOrigin
        val den = el + er
        val p = (el - er) / den
        val p2 = p * p
        val p3 = p2 * p
        var mSum = 0.0
        // Refine the latitude until the meridional arc matches the northing
        do {
            nLatRad += (coord.y - falseNorthing - mSum) / (el * scaleFactor)
            val eDiff = nLatRad - latitudeOfOrigin
            val eSum = nLatRad + latitudeOfOrigin
            // mSum is the meridional arc from latitudeOfOrigin to the current latitude. If the
            // northing equals falseNorthing, the first pass adds nothing, mSum stays 0 and the
            // loop ends.
            mSum = er * scaleFactor * (
                    (p + 1 + p2 + p3) * eDiff -
                    (3 * p + 3 * p * p + 2 * p3) * sin(eDiff) * cos(eSum) +
                    (p2 + p3) * sin(2 * eDiff) * cos(2 * eSum) -
                    sin(3 * eDiff) * p3 * cos(3 * eSum)
                )
        } while (abs(coord.y - falseNorthing - mSum) >= 0.00001)

        val cosL = cos(nLatRad)
        val sinL = sin(nLatRad)
        val sinP = 1 - e2 * sinL * sinL
        // nu and rho are the radii of curvature across and along the meridian at the footpoint
        // latitude, both scaled by scaleFactor.
        val nu = el * scaleFactor / sqrt(sinP)
        val rho = el * scaleFactor * (1 - e2) / sinP.pow(3.0 / 2.0)
        val eta2 = nu / rho - 1
        val tanL = tan(nLatRad)
        val tan2 = tanL * tanL
        val tan4 = tan2 * tan2
        val sec = 1 / cosL
        val nu3 = nu * nu * nu
        val nu5 = nu3 * nu * nu
        // Powers of the easting offset: nn is n², nn2 is n³, nn3 is n⁴ and nn4 is n⁵. The latitude
        // series uses nn3 * nn for n⁶, and the longitude series uses nn4 * nn for n⁷.
        val nn = n * n
        val nn2 = nn * n
        val nn3 = nn * nn
        val nn4 = nn2 * nn

        val lat = nLatRad -
                (tanL / (2 * rho * nu)) * nn +
                (tanL / (24 * rho * nu3)) * (5 + 3 * tan2 + eta2 - 9 * tan2 * eta2) * nn3 -
                (tanL / (720 * rho * nu5)) * (61 + 90 * tan2 + 45 * tan4) * (nn3 * nn)

        val lon = longitudeOfOrigin +
                (sec / nu) * n -
                (sec / (6 * nu3)) * (nu / rho + 2 * tan2) * nn2 +
                (sec / (120 * nu5)) * (5 + 28 * tan2 + 24 * tan4) * nn4 -
                (sec / (nu5 * nu * nu * 5040)) * (61 + 662 * tan2 + 1320 * tan4 + tan4 * tan2 * 720) * (nn4 * nn)

        // helmertTransform returns x = longitude and y = latitude in radians on Ellipsoid.default,
        // and the lines below scale that object in place.
        val out = helmertTransform(lat, lon, ellipsoid, helmertParams, Ellipsoid.default)
        // Radians to degrees
        out.x *= 57.29577951308232
        out.y *= 57.29577951308232
        return out
    }

    fun toGridReference(
        gridSystem: GridSystem,
        latLon: Coord,
        helmertParams: HelmertParams,
        ellipsoid: Ellipsoid,
        falseNorthing: Double,
        falseEasting: Double,
        scaleFactor: Double,
        latitudeOfOrigin: Double,
        longitudeOfOrigin: Double
    ): String {
        // Input x is longitude and y is latitude in degrees; both are moved from Ellipsoid.default
        // onto the grid's ellipsoid before projecting.
        val coord = helmertTransform(
            Math.toRadians(latLon.y), Math.toRadians(latLon.x),
            Ellipsoid.default, helmertParams, ellipsoid
        )
        val lat = coord.y
        val lon = coord.x
        val el = ellipsoid.semiMajorAxis
        val er = ellipsoid.semiMinorAxis
        val e2 = ellipsoid.eccentricitySquared
        val den = el + er
        val p = (el - er) / den
        val p2 = p * p
        val p3 = p2 * p
        val cosL = cos(lat)
        val sinL = sin(lat)
        val nu = el * scaleFactor / (1 - e2 * sinL * sinL).let { sqrt(it) }
        val rho = el * scaleFactor * (1 - e2) / (1 - e2 * sinL * sinL).pow(3.0 / 2.0)
        val eta2 = nu / rho - 1
        val latDiff = lat - latitudeOfOrigin
        val latSum = lat + latitudeOfOrigin
        val slat = sin(latDiff); val clat = cos(latSum)
        val sum2l = sin(2 * latDiff); val cos2l = cos(2 * latSum)
        val sum3l = sin(3 * latDiff); val cos3l = cos(3 * latSum)
        // tanSq is tan² of the latitude; tan2 is tan⁴.
        val tanSq = tan(lat) * tan(lat)
        val tan2 = tanSq * tanSq
        // nnn is the longitude difference squared and nNLon2 is its fourth power; cNLon is cos³ of
        // the latitude and cNLon2 is cos⁵.
        val nnn = (lon - longitudeOfOrigin) * (lon - longitudeOfOrigin)
        val cNLon = cosL * cosL * cosL
        val cNLon2 = cNLon * cosL * cosL
        val nNLon2 = nnn * (lon - longitudeOfOrigin) * (lon - longitudeOfOrigin)
        // nu13 is the coefficient of the fifth power of the longitude difference in the easting
        // series.
        val nu13 = nu / 120 * cNLon2 * (5 - 18 * tanSq + tan2 + 14 * eta2 - 58 * tanSq * eta2)
        // Meridional arc from the latitude of origin
        val northing = er * scaleFactor * ((p + 1 + p2 + p3) * latDiff -
                (3 * p + p * (3 * p) + 2 * p3) * slat * clat +
                (p2 + p3) * sum2l * cos2l -
                p3 * sum3l * cos3l)
        val n2 = falseNorthing
        // Northing adds the false northing and the even powers 2, 4 and 6 of the longitude
        // difference; easting adds the false easting and the odd powers 1, 3 and 5.
        val northingList = northing + n2 + nnn * (nu / 2 * sinL * cosL) +
                nNLon2 * (nu / 24 * sinL * cNLon * (5 - tanSq + eta2 * 9)) +
                nu / 720 * sinL * cNLon2 * (61 - 58 * tanSq + tan2) *
                ((lon - longitudeOfOrigin) * (lon - longitudeOfOrigin) *
                (lon - longitudeOfOrigin) * (lon - longitudeOfOrigin) *
                (lon - longitudeOfOrigin) * (lon - longitudeOfOrigin))
        val eastList = falseEasting + nu * cosL * (lon - longitudeOfOrigin) +
                (lon - longitudeOfOrigin) * (lon - longitudeOfOrigin) *
                (lon - longitudeOfOrigin) * (nu / 6 * cNLon * (nu / rho - tanSq)) +
                (lon - longitudeOfOrigin) * (lon - longitudeOfOrigin) *
                (lon - longitudeOfOrigin) * (lon - longitudeOfOrigin) *
                (lon - longitudeOfOrigin) * nu13
        // Ten figures give five easting and five northing digits, so nothing is dropped below
        // whole units.
        return formatReference(gridSystem, eastList, northingList, 10)
    }

    /** Parses a grid reference into easting (x) and northing (y). */
    private fun parseReference(gridSystem: GridSystem, gridRef: String): Coord {
        // Spaces are removed and letters uppercased, so "tq 123 456" and "TQ123456" parse alike.
        val compactRef = Regex(" ").replace(gridRef, "").uppercase()
        // Letters become 0-based indices from 'A' (code 65). For IRISH_GRID the first index is
        // fixed at 18, and the single given letter serves as the second.
        var char1 = when (gridSystem) {
            GridSystem.OSGB36 -> (compactRef[0].toInt() - 65).toDouble()
            GridSystem.IRISH_GRID -> 18.0
        }
        var char2 = when (gridSystem) {
            GridSystem.OSGB36 -> compactRef[1].toInt() - 65
            GridSystem.IRISH_GRID -> compactRef[0].toInt() - 65
        }.toDouble()

        // The letter I is not used in grid letters
        if (char1 > 7) char1 -= 1
        if (char2 > 7) char2 -= 1

        // Example: "TQ" gives T = 19 → 18 and Q = 16 → 15, so x = ((18 - 2) % 5) * 5 + 15 % 5 = 5
        // and y = 19 - 3 * 5 - 3 = 1. These are the 100 km digits of easting and northing.
        val x = (((char1 - 2) % 5) * 5 + (char2 % 5)).toInt()
        val y = (19 - floor(char1 / 5) * 5 - floor(char2 / 5)).toInt()

        val refUsed = when (gridSystem) {
            GridSystem.OSGB36 -> compactRef.substring(2)
            GridSystem.IRISH_GRID -> compactRef.substring(1)
        }

        // The remaining digits split in half, with easting first, so "TQ1234567890" gives strEast
        // "512345" and strNorth "167890".
        var strEast = x.toString() + refUsed.substring(0, refUsed.length / 2)
        var strNorth = y.toString() + refUsed.substring(refUsed.length / 2)

        // Short references point to the centre of their square
        when (refUsed.length) {
            // Six digits leave 100-unit squares, so "50" is appended; eight digits leave 10-unit
            // squares, so "5" is appended. Ten digits are used as they are.
            6 -> { strEast += "50"; strNorth += "50" }
            8 -> { strEast += "5"; strNorth += "5" }
        }

        return Coord(
            NumberParser.parseDouble(strEast),
            NumberParser.parseDouble(strNorth)
        )
    }

    private fun formatReference(
        gridSystem: GridSystem,
        east: Double,
        north: Double,
        sigFig: Int
    ): String {
        // These are the 100 km square indices; anything outside 0..6 east or 0..12 north yields an
        // empty string.
        val eastHundType = floor(east / 100_000)
        val northHundType = floor(north / 100_000)
        if (eastHundType < 0 || eastHundType > 6 || northHundType < 0 || northHundType > 12) return ""

        val tLetterIndex1 = 19 - northHundType - (19 - northHundType) % 5 +
                floor((eastHundType + 10) / 5)
        val tLetterIndex2 = (19 - northHundType) * 5 % 25 + eastHundType % 5

        // Skip the letter I
        val t1 = if (tLetterIndex1 > 7) tLetterIndex1 + 1 else tLetterIndex1
        val t2 = if (tLetterIndex2 > 7) tLetterIndex2 + 1 else tLetterIndex2

        var gridRef = "" + (t1 + 65).toInt().toChar() + (t2 + 65).toInt().toChar()
        // The Irish grid keeps only the second letter.
        if (gridSystem == GridSystem.IRISH_GRID) gridRef = gridRef.substring(1)

        // sf is the number of low digits to drop. sigFig 10 gives 0, while sigFig 6 gives 2, so
        // easting 512345 becomes 12345 / 100, floored to 123.
        val sf = 5 - sigFig / 2
        val e = floor((east % 100_000) / 10.0.pow(sf.toDouble()))
        val n = floor((north % 100_000) / 10.0.pow(sf.toDouble()))

        return gridRef + " " + DisplayFormatter.formatNumber(e, sigFig / 2, 0) +
                " " + DisplayFormatter.formatNumber(n, sigFig / 2, 0)
    }

    /** Seven-parameter Helmert transform from one ellipsoid to another. */
    private fun helmertTransform(
        latitude: Double,
        longitude: Double,
        ellipsoidStart: Ellipsoid,
        helmertParams: HelmertParams,
        ellipsoidFinish: Ellipsoid
    ): Coord {
        val elA = ellipsoidStart.semiMajorAxis
        val elB = ellipsoidStart.semiMinorAxis
        val slat = sin(latitude); val clat = cos(latitude)
        val slon = sin(longitude); val clon = cos(longitude)
        // Eccentricity squared of the source ellipsoid, used to turn latitude and longitude at
        // zero height into geocentric x, y and z.
        val es2 = (elA * elA - elB * elB) / (elA * elA)
        val el = elA / sqrt(1 - es2 * slat * slat)
        val h = 0.0
        val x = (el + h) * clat * clon
        val y = (el + h) * clat * slon
        val z = ((1 - es2) * el + h) * slat
        // The local tx, ty and tz hold rotations: rx, ry and rz are taken as arc-seconds and
        // turned into radians. s is parts per million, so s = 10 gives a factor of 1.00001. The
        // translations come from helmertParams.tx, ty and tz.
        val tx = helmertParams.rx / 3600 * Math.PI / 180
        val ty = helmertParams.ry / 3600 * Math.PI / 180
        val tz = helmertParams.rz / 3600 * Math.PI / 180
        val s = helmertParams.s / 1_000_000 + 1
        val xp = helmertParams.tx + x * s - y * tz + z * ty
        val yp = helmertParams.ty + x * tz + y * s - z * tx
        val zp = helmertParams.tz - x * ty + y * tx + z * s
        val eLatA = ellipsoidFinish.semiMajorAxis
        val eLatB = ellipsoidFinish.semiMinorAxis
        // Because de lies within ±π, starting n at 2π makes the loop run at least once. b = 4 /
        // semi-major axis is the convergence tolerance in radians.
        var n = 2 * PI; val b = 4.0 / eLatA

        val hypZY = sqrt(xp * xp + yp * yp)
        val es3 = (eLatA * eLatA - eLatB * eLatB) / (eLatA * eLatA)
        var de = atan2(zp, hypZY * (1 - es3))
        // Iterate the latitude until it converges
        while (abs(de - n) > b) {
            val sde = sin(de)
            val oi = eLatA / sqrt(1 - sde * es3 * sde)
            val f = es3 * oi * sin(de)
            val pla = hypZY
            n = de
            // Each pass recomputes latitude from zp plus a term built on the prime-vertical radius
            // at the previous estimate.
            de = atan2(zp + f, pla)
        }
        // Longitude comes straight from atan2; the result is x = longitude and y = latitude in
        // radians, and height is discarded.
        val he = atan2(yp, xp)
        return Coord(he, de)
    }
}
