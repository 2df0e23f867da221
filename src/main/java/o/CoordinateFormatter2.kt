package o

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern
import app.Logger4
import app.TextChecks
import o.LocaleSettings as LocaleProvider
import o.CoordinateFormatter as DecimalParser

/**
 * Patterns are compiled once and shared; each parse call creates its own Matcher.
 */
object CoordinateFormatter2 {

    /** This formatter, under the name the coordinates editor uses. */
    @JvmField
    val DEFAULT = this

    const val MAX_DIGITS = 8

    /** Pattern for parsing decimal coordinates in various formats */
    private val decimalPattern = Pattern.compile(
            "([NS])?\\s*([+-]?\\d+.\\d+)\\s*[\u00b0]?\\s*" +
                    "([NS])?[,\\s]+([EW])?\\s*([+-]?\\d+.\\d+)\\s*[\u00b0]?\\s*" +
                    "([EW])?([,?\\s]+(\\d+([.,]\\d+)*)?\\s*[Mm])?")

    /** Pattern for parsing strings with degrees and decimal minutes */
    private val degreesMinutesPattern = Pattern.compile(
            "([NS])?\\s*(\\d+)[\u00b0\\s]+(\\d+.\\d+)[']?([NS])?[,\\s]+([EW])?" +
                    "\\s*(\\d+)[\u00b0\\s]+(\\d+.\\d+)[']?([EW])?([,?\\s]+(\\d+([.,]\\d+)*)" +
                    "?\\s*[Mm])?")

    /** Pattern for parsing sexagesimal coordinates */
    private val dmsPattern = Pattern.compile(
            "([NS])?\\s*(\\d+)\u00b0\\s*(\\d+)'\\s*(\\d+.?\\d*)['\"]{1,2}\\s*([NS])?\\s*[,]?\\s*" +
                    "([EW])?\\s*(\\d+)\u00b0\\s*(\\d+)'\\s*(\\d+.?\\d*)['\"]{1,2}\\s*([EW])?([,?\\s]+" +
                    "(\\d+([.,]\\d+)*)?\\s*[Mm])?")

    /**
     * Get the nicest format type to display latitude and longitude together.
     * @param latitude  latitude of location.
     * @param longitude longitude of location.
     * @return formatted lat-lon value.
     */
    fun formatLatLon(latitude: Double, longitude: Double, type: Boolean = false): CharSequence {
        return getFormatUsed().format(longitude, latitude, type)
    }

    /**
     * Get projection used in basic coordinate formatter.
     */
    fun getFormatUsed(): CoordinateProjections.Projection {
        val formatId = PrefsRegistry.unitsCooType.value
        // An id of 0 means no choice is stored, so the format preference default is used instead.
        var parsedFormat = if ((formatId == 0))  PrefsRegistry.unitsCooLatLon.valueAsInt() else formatId
        val format = CoordinateProjections.getProjection(parsedFormat)

        // An id that getProjection does not know falls back to projection 501; `!!` throws if 501 itself
        // is missing.
        if (format != null) {
            return format
        }
        // return fallback
        return CoordinateProjections.getProjection(501)!!
    }

    /**
     * Format one geographical point into nice string value.
     * @param latitude  latitude of point.
     * @param longitude longitude of point.
     * @return coordinate formatted in nicest way.
     */
    fun formatPoint(latitude: Double, longitude: Double): CharSequence {
        // Ignores the preference and always uses projection 501.
        return CoordinateProjections.getProjection(501)!!.format(latitude, longitude, false)
    }

    /**
     * Format latitude value.
     * @param latitude latitude value.
     * @return text latitude value.
     */
    fun formatLatitude(latitude: Double): String = formatLatitude(latitude, PrefsRegistry.unitsCooLatLon.valueAsInt())

    /**
     * Format latitude value.
     * @param latitude latitude value.
     * @param format  format to apply.
     * @return text latitude value.
     */
    fun formatLatitude(latitude: Double, format: Int): String {
        // format entry StringBuilder
        val sb = StringBuffer()

        var latitude = latitude
        var maxLength = 1
        // Format 503 writes the signed value with no hemisphere letter. Other formats write the
        // letter and the absolute value, with zero and -0.0 counting as N.
        if (format != 503) {
            // store direction
            if (latitude < 0.0) {
                sb.append("S ")
            } else {
                sb.append("N ")
            }

            // make latitude absolute
            latitude = Math.abs(latitude)
            // Latitude degrees reach at most 90, so two integer digits; longitude reaches 180, so
            // three.
            maxLength = 2
        }

        // add latitude
        formatValue(format, sb, latitude, maxLength)

        // return built string
        return sb.toString()
    }

    /**
     * Format longitude value.
     * @param longitude longitude value.
     * @return text longitude value.
     */
    fun formatLongitude(longitude: Double) = formatLongitude(longitude, PrefsRegistry.unitsCooLatLon.valueAsInt())

    /**
     * Format longitude value.
     * @param longitude longitude value.
     * @param format   format to apply.
     * @return text longitude value.
     */
    fun formatLongitude(longitude: Double, format: Int): String {
        // format entry StringBuilder
        val sb = StringBuffer()

        var longitude = longitude
        var maxLength = 1
        if (format != 503) {
            // store direction
            if (longitude < 0.0) {
                sb.append("W ")
            } else {
                sb.append("E ")
            }

            // make longitude absolute
            longitude = Math.abs(longitude)
            maxLength = 3
        }

        // add longitude
        formatValue(format, sb, longitude, maxLength)

        // return built string
        return sb.toString()
    }

    /**
     * Format value in required format into string buffer
     * @param format format to apply
     * @param sb      buffer where value should be added
     * @param rawValue  value to format
     * @param digits  requested digits
     */
    private fun formatValue(format: Int, sb: StringBuffer, rawValue: Double, digits: Int) {
        // normalize value
        val value = normalize(rawValue)
        val partDigits = getPartMaxDigits(format)

        when (format) {
            // decimal degrees
            500 -> {
                sb.append(
                        DisplayFormatter.format(value, digits, partDigits))
                sb.append("\u00b0")
            }

            // degrees and decimal minutes
            501 -> {
                var degrees = Math.floor(value)
                var minutes = DisplayFormatter.format((value - degrees) * 60.0, 2, partDigits)

                // check if minutes reached max value
                if (minutes.startsWith("60")) {
                    // Rounding can turn minutes just under 60 into "60.000" at 3 places (48.999999
                    // gives 59.99994). That minute is carried into degrees and the minutes restart
                    // at zero.
                    degrees += 1.0
                    minutes = DisplayFormatter.format(0.0, 2, partDigits)
                }

                sb.append(
                        DisplayFormatter.format(degrees, digits, 0))
                sb.append("\u00b0 ")
                sb.append(minutes)
                sb.append("'")
            }

            // degrees, minutes and seconds
            502 -> {
                var degrees = Math.floor(value)
                val dec = value - degrees
                var minutes = Math.floor(dec * 60.0)
                // Minutes are floored and seconds take the remainder. For example, 48.5125 gives
                // 30 minutes and (0.5125 - 0.5) * 3600 = 45.0 seconds.
                var seconds = DisplayFormatter.formatSeconds((dec - minutes / 60.0) * 3600.0, partDigits)

                // control optimum seconds
                if (seconds.startsWith("60")) {
                    // Seconds rounded up to 60 carry one minute. The minutes2 check below then
                    // carries a resulting 60 minutes into degrees.
                    minutes += 1.0
                    seconds = DisplayFormatter.formatSeconds(0.0, partDigits)
                }

                // control optimum minutes
                if (minutes > 60) {
                    degrees += 1.0
                    minutes -= 60.0
                }

                var minutes2 = DisplayFormatter.format(minutes, 2, 0)
                if (minutes2.contains("60")) {
                    degrees += 1.0
                    minutes2 = DisplayFormatter.format(0.0, 2, 0)
                }

                sb.append(
                        DisplayFormatter.format(degrees, digits, 0))
                sb.append("\u00b0 ")
                sb.append(minutes2)
                sb.append("' ")
                sb.append(seconds)
                sb.append("''")
            }

            // plain value without direction and unit
            503 -> sb.append(
                    DisplayFormatter.format(value, digits, partDigits))
        }
    }

    /**
     * Helper method that is used to tune up value. Sometimes for example value 45.99999999999998 is
     * returned for formatting.
     * @param value applied value.
     * @return normalized value.
     */
    private fun normalize(value: Double): Double {
        // A value within 1e-7 of a whole number is rounded first, so 45.99999999999998 is not
        // floored to 45 with 59.99... minutes. abs covers the negative remainder that % returns
        // for negative input.
        val x = Math.abs(value % 1.0)
        return if ((1.0 - x < 0.0000001 || x < 0.0000001)) {
            Math.rint(value)
        } else {
            value
        }
    }

    /**
     * Get number of part digits (after comma) according to requested format
     * @param type requested format
     * @return number of part digits
     */
    private fun getPartMaxDigits(type: Int): Int {
        // get basic digits value
        var digits = when (type) {
            // Decimal places per format are 5 for decimal degrees, 3 for decimal minutes and 1 for
            // seconds. Extended precision adds 3, so decimal minutes get 6. Unknown formats get 0,
            // or 3 when extended.
            500, 503 -> 5
            501 -> 3
            502 -> 1
            else -> 0
        }

        // check extended mode
        if (HardwareButtonPrefs.unitsCooHighPrecision.value) {
            digits += 3
        }

        return digits
    }

    /**
     * Parse coordinate text for obtaining location.
     * @param coordinateText0 entered coordinate text.
     * @return converted location, the last parsed location if none is valid, or `null`.
     */
    fun parseCoordinates(coordinateText0: String): Location2? {
        // store default result and to what we will compare it
        var loc: Location2? = null
        var locSure: Location2? = null
        // Starts as the raw input so the log line still shows the text if normalization throws.
        var coordinateTextPARSED = coordinateText0
        try {

            // Empty input returns null before any parser runs.
            if (!TextChecks.isNotEmpty(coordinateText0)) {
                return null
            }

            // Upper-case so that the patterns, which list only N, S, E and W, also catch
            // lower-case hemisphere letters.
            val coordinateText1 = coordinateText0.uppercase()
            // REMOVE BLANK STRINGS FROM START AND END
            val coordinateText = coordinateText1.trim { it <= ' ' }


            // Runs of spaces collapse to one before ". " and " ." are joined, so "48. 5" becomes
            // "48.5". The acute accent and prime become ', the double prime becomes ", and º
            // becomes °, the only marks the patterns accept.
            coordinateTextPARSED = Regex(" +").replace(coordinateText, " ").
            replace(";", " ").replace("´", "\'").replace(". ",".").replace(" .",".").
            replace("º","°").
            replace("\u2032","\'").replace("\u2033","\"")



                    // Each parser result is returned only if PointUtils.isValid accepts it;
                    // otherwise the next format is tried on the same normalized text. The
                    // unescaped `.` in the patterns matches any character, so one pattern can find
                    // a match inside text written for another, and reordering these attempts
                    // changes which format wins.
                    loc = DecimalParser.parse(coordinateTextPARSED)
                    if (PointUtils.isValid(loc))
                    {
                        return loc
                    }


                    //Are the Coordinates written in Degrees and Decimal minutes?
                    loc = parseDegreesMinutes(coordinateTextPARSED)
                    if (PointUtils.isValid(loc))
                    {
                        return loc
                    }

                    // Are the Coordinates written in Decimal Format as double values?
                    loc = parseDecimalPair(coordinateTextPARSED)
                    if (PointUtils.isValid(loc))
                    {
                        return loc
                    }

                    // Are the Coordinates written in Sexagesimal?
                    loc = parseDms(coordinateTextPARSED)
                    if (PointUtils.isValid(loc))
                    {
                        return loc
                    }

                    val result = LocationParser.parse(coordinateTextPARSED)
                    if ((result != null)) {
                        val parsedLoc = with(LocationParser) { result.toLocation() }

                        if ((parsedLoc != null)) {
                            if (PointUtils.isValid(parsedLoc)) {
                                locSure = parsedLoc
                            }
                            if (locSure != null)
                            {
                                return locSure
                            }
                            // Reached when geoParser gives no valid location. loc then holds the
                            // parseDms result, which parseDms never range-checks, so it can be
                            // non-null yet invalid.
                            return loc
                    }
                }
        } catch (e: Exception) {
            // Errors are logged, not rethrown; loc keeps whatever the last parser assigned.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                        e,
                        LogFormatter.format(logger, null),
                        "parseCoordinates($coordinateTextPARSED)")
            }
        }
        // return what we have at the end
        return loc
    }

    /**
     * Groups: 1 and 3 are the hemisphere letter before and after latitude, and 2 is latitude with
     * an optional sign. 4 and 6 do the same for longitude, with 5 its value. 8 is the number
     * before a trailing M, taken as altitude, as in "48.5, 16.3, 250 m". The validator below takes
     * longitude first.
     */
    private fun parseDecimalPair(coordinateText: String): Location2? {
        val m = decimalPattern.matcher(coordinateText)
        if (m.find()) {
            val mr = m.toMatchResult()

            // PARSE LATITUDE
            var latitude = NumberParser.parseDouble(mr.group(2))
            // Are we in S or N? -check for negative
            if (mr.group(1) != null && mr.group(1).equals("S", ignoreCase = true)) latitude = -latitude
            // should we use the second group ?
            if (mr.group(3) != null && mr.group(3).equals("S", ignoreCase = true)) latitude = -latitude

            // PARSE LONGITUDE
            var longitude = NumberParser.parseDouble(mr.group(5))
            // Are we in W or E?
            if (mr.group(4) != null && mr.group(4).equals("W", ignoreCase = true)) longitude = -longitude
            // W both before and after the number negates twice, leaving it positive; the S checks
            // for latitude above behave the same. A signed number such as -48.5 is also flipped by
            // a letter.
            if (mr.group(6) != null && mr.group(6).equals("W", ignoreCase = true)) longitude = -longitude

            // CREATE LOCATION OBJECT
            if (JtsGeometryUtils.isValid(longitude, latitude)) {
                val result = Location2(latitude, longitude)

                //Should the the level of Z-coordinate be provided?
                if (ResourceReader.getBoolean(com.dradenia.locus.core.R.bool.point_editable_z_coordinate)
                    && mr.groupCount() >= 8) {
                    val valueAlt = mr.group(8)
                    if ((valueAlt != null)) {
                        result.altitude = NumberParser.parseDouble(valueAlt)    //if it is, get Altitude
                    }
                }
                return result
            } else {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "parseCoords01($coordinateText), text 'matched', but result is invalid")
                }
            }
        }
        return null
    }


    private fun parseDegreesMinutes (coordinateText: String) : Location2?
    {
        val m = degreesMinutesPattern.matcher(coordinateText)
        // Unlike the decimal pair, an S or W on either side sets the sign only once, and the
        // numbers carry no sign. "N 48 30.5 E 16 20.25" gives 48 + 30.5 / 60 = 48.508333 and
        // 16.3375. Altitude is group 10.
        if (m.find()) {
            val mr = m.toMatchResult()

            //PARSE LATITUDE parts
            // Are we in S or N?
            var isNegative = mr.group(1) != null && StringUtils.matches(mr.group(1), "S")
            if (!isNegative) {
                isNegative = mr.group(4) != null && StringUtils.matches(mr.group(4), "S")
            }
            // casting to double and divide minutes
            val latValue = NumberParser.parseDouble(mr.group(2)) + NumberParser.parseDouble(mr.group(3))/60
            // set numerical value including hemisphere
            val valueLat = (if (isNegative) {-1.0} else {1.0}) * latValue

            //PARSE LONGITUDE parts
            // are we in W or E?
            isNegative = mr.group(5) != null && StringUtils.matches(mr.group(5),"W")
            if (!isNegative) {
                isNegative = mr.group(8) != null && StringUtils.matches(mr.group(8),"W")//cover also alternative case
            }
            // casting to double and divide minutes
            val lonValue = NumberParser.parseDouble(mr.group(6)) + NumberParser.parseDouble(mr.group(7))/60
            val valueLon = (if (isNegative) {-1.0} else {1.0}) * lonValue

            // CREATE LOCATION OBJECT
            if (JtsGeometryUtils.isValid(valueLon, valueLat)) {
                val result = Location2(valueLat, valueLon)
                //Should the the level of Z-coordinate be provided?
                if (ResourceReader.getBoolean(com.dradenia.locus.core.R.bool.point_editable_z_coordinate) && mr.groupCount() >= 10) {
                    val valueAlt = mr.group(10)
                    if ((valueAlt != null)) {
                        result.altitude = NumberParser.parseDouble(valueAlt)
                    }
                }
                return result
            } else {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "parseCoords02($coordinateText), text 'matched', but result is invalid")
                }
            }
        }
        return null
    }


    private fun parseDms (coordinateText: String) : Location2? {
        val m = dmsPattern.matcher(coordinateText)
        // Groups 2 to 4 and 7 to 9 are degrees, minutes and seconds; 48°30'45" gives 48 + 30 / 60
        // + 45 / 3600 = 48.5125. Altitude is group 12. Unlike the other two parsers, there is no
        // range check here.
        if (m.find()) {
            val mr = m.toMatchResult()

            //PARSE LATITUDE (in parts)
            // are we in N or S? ( in the case of negative, the text [NS] precedes)
            var isNegative = mr.group(1) != null && mr.group(1).equals("S", ignoreCase = true)
            if (!isNegative) {
                isNegative = mr.group(5) != null && mr.group(5).equals("S", ignoreCase = true) // the text [NS] follows the numbers!
            }
            // casting to double and divide seconds
            val latValue = NumberParser.parseDouble(mr.group(2)) + NumberParser.parseDouble(mr.group(3)) / 60 +
                    NumberParser.parseDouble(mr.group(4)) / 3600
            // set numerical value including hemisphere
            val valueLat = (if (isNegative) {-1.0} else {1.0}) * latValue

            //PARSE LONGITUDE (in parts)
            //are we in W or E?
            isNegative = mr.group(6) != null && mr.group(6).equals("W", ignoreCase = true)
            if (!isNegative) {
                isNegative = mr.group(10) != null && mr.group(10).equals("W", ignoreCase = true)
            }
            // casting to double and divide seconds
            val lonValue = NumberParser.parseDouble(mr.group(7)) + NumberParser.parseDouble(mr.group(8)) / 60 +
                    NumberParser.parseDouble(mr.group(9)) / 3600
            val valueLon = (if (isNegative) {-1.0} else {1.0}) * lonValue    // set numerical value including direction

            // CREATE LOCATION OBJECT
            val result = Location2()
            result.latitude = valueLat
            result.longitude = valueLon

            //Should the the level of Z-coordinate be provided?
            if (ResourceReader.getBoolean(com.dradenia.locus.core.R.bool.point_editable_z_coordinate)
                    && mr.groupCount() >= 12) {
                val valueAlt = mr.group(12)
                if ((valueAlt != null)) {
                    result.altitude = NumberParser.parseDouble(valueAlt)
                }
            }
            return result
        }
        return null
    }

    /**
     * Parse latitude or longitude from String
     * @param text latitude or longitude text
     * @return parsed value in degrees
     */
    fun parse(text: String?): Double {
        // Null or empty text throws IllegalArgumentException. Commas then become decimal points,
        // so "48,5" reads as 48.5 and a comma cannot separate parts here.
        require(text != null && text != "")
        // Convert Comma to Decimal Point
        val filtered1 = text.replace(',', '.').replace(". ",".").uppercase()
        // REMOVE BLANK STRINGS FROM START AND END
        val filtered = filtered1.trim { it <= ' ' }

        // Only the first character decides the sign. A leading -, S or W makes the result negative
        // and is dropped, as are +, N and E.
        val firstChar = filtered[0]
        // ° and ' become spaces so the parts split into words. "S 48°30'45" gives "48 30 45", then
        // 48 + 30 / 60 + 45 / 3600 = 48.5125, returned as -48.5125.
        var coordUtm = replaceAllOf(replaceAllOf(filtered, "°", " "), "\'", " ")    // Removing Special Characters
        val sign: Int   // hemisphere sign

        // Parse Hemisphere Indicator 1st character
        if (firstChar == '-' || firstChar == 'S' || firstChar == 'W') {
            coordUtm = coordUtm.substring(1).trim { it <= ' ' }
            sign = -1
        } else if (firstChar == '+' || firstChar == 'E' || firstChar == 'N') {
            coordUtm = coordUtm.substring(1).trim { it <= ' ' }
            sign = 1
        } else {
            sign = 1
        }

        // Parse number string depending on the number of words found
        val parts = StringHelper.splitter.split(coordUtm, ' ', false)

        var result = 0.0
        // More than three words leave the result at 0.0.
        when (parts.size) {
            1 ->      // one word: decimal degrees
                result += NumberParser.parseDouble(parts[0])
            2 ->        // two words: first degrees, second minutes as double
                result += NumberParser.parseDouble(parts[1].replace('\'', ' ')) / 60.0 +
                        NumberParser.parseDouble(parts[0])
            3 ->          // three words: first degrees, second minutes, third seconds
                result += NumberParser.parseDouble(parts[2]) / 3600.0 +
                        NumberParser.parseDouble(parts[1].replace('\'', ' ')) / 60.0 +
                        NumberParser.parseDouble(parts[0])
        }

        return result * sign // return value positive or negative, depend on signum
    }

    /**
     * Replace all occurrences of [search] in [text] by [replace].
     *
     * @param text    the text in which the search should be replaced
     * @param search  text to search for
     * @param replace replacement text
     */
    private fun replaceAllOf(text: String, search: String, replace: String): String {
        // go through current word and search for required string
        val resultReusableBuilder = StringBuilder()

        val searchDecrement = search.length
        var searchIndex = 0
        var lastEndIndex = 0

        searchIndex = text.indexOf(search)

        while (searchIndex != -1) {
            // add text before found occurrence
            resultReusableBuilder.append(text.substring(lastEndIndex, searchIndex))
            // append replacement string
            resultReusableBuilder.append(replace)

            // Searching resumes after the match, so an inserted replacement is never searched
            // again. replaceAllOf("48°30°", "°", " ") gives "48 30 ".
            lastEndIndex = searchIndex + searchDecrement

            searchIndex = text.indexOf(search, lastEndIndex)
        }

        // append what's left
        resultReusableBuilder.append(text.substring(lastEndIndex))

        // finalize string and return it
        return resultReusableBuilder.toString()
    }

    /**
     * digits is how many leading characters of each formatted projected value formatCoordinates
     * keeps.
     */
    enum class Precision(val digits: Int) {
        LOW(3),
        MEDIUM(5),
        HIGH(7)
    }

    fun formatCoordinates(latitude: Double, longitude: Double, precision: Precision, separator: String): CharSequence {
        val zone = CrsHelper.zones.zoneFor(latitude)
        val projectedPoint = Location2(latitude, longitude)
        val formatter = CrsRegistry.formatter()
        val crs = CrsHelper.zones.defaultCrs()
        val label = CrsLabels.labelFor(zone)
        // applyTo is handed projectedPoint, whose lat and lon are read below as the projected
        // values.
        CrsLabels.applyTo(formatter.format(crs, label), projectedPoint)
        if (projectedPoint.lon < 0) {
            // if UTM coordinate is on wrong side, correct it
            projectedPoint.lon += 10_000_000
        }

        val result = StringBuilder()
        result.append(zone).append(CrsHelper.zones.letterFor(longitude)).append(" ")
        // Extended precision adds 2 decimals here, against 3 in getPartMaxDigits.
        val extraDigits = if (HardwareButtonPrefs.unitsCooHighPrecision.value) 2 else 0
        var adjustedLatitude = DisplayFormatter.format(projectedPoint.lat, 7, extraDigits)
        if (precision != Precision.HIGH) {
            // Keeps only the first precision.digits characters of the formatted text, so this
            // truncates rather than rounds. HIGH keeps the whole text.
            adjustedLatitude = adjustedLatitude.substring(0, precision.digits)
        }
        result.append(adjustedLatitude)
        result.append(separator)
        var adjustedLongitude = DisplayFormatter.format(projectedPoint.lon, 7, extraDigits)
        if (precision != Precision.HIGH) {
            adjustedLongitude = adjustedLongitude.substring(0, precision.digits)
        }
        result.append(adjustedLongitude)
        return result
    }

    fun formatDay(cal: Calendar): String {
        var day = cal.get(Calendar.DAY_OF_YEAR)
        var today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)

        // Only the day of year is compared, not the year. today is taken from the default time
        // zone.
        return if (day == today) {
            ResourceReader.getString(com.dradenia.locus.core.R.string.today)
        } else if (day == ++today) {
            ResourceReader.getString(com.dradenia.locus.core.R.string.tomorrow)
        } else {
            SimpleDateFormat(
                    "EE dd", LocaleProvider.getLocale()).let { sdf ->
                sdf.timeZone = cal.timeZone
                // The formatter uses cal's own zone, so the weekday and day of month printed match
                // cal's fields.
                sdf.format(Date(cal.timeInMillis))
            }
        }
    }

}
