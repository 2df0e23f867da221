package o

object CoordinateFormatter {

    /**
     * Calculates hex Checksum of a string.
     * It works by doing XOR of each character in the string after the first one
     *
     * @param value  string to get checksum for
     * @return hex checksum of a string
     */
    fun hexChecksum(value: String): String {
        // The XOR skips index 0. For "$AB" it is 0x41 xor 0x42 = 0x03, giving "03".
        var x: Int = 0
        for (i in 1 until value.length) {
            val c = value[i].toInt()
            x = x xor c
        }
        var hexResult = java.lang.Integer.toHexString(x).uppercase(java.util.Locale.ROOT)
        val sb = StringBuilder(hexResult)
        // Pads to at least two hex digits. Input of length 0 or 1 gives "00".
        while (sb.length < 2) {
            sb.insert(0, "0")
        }
        hexResult = sb.toString()

        return hexResult
    }

    /** NMEA checksum of a sentence, as [hexChecksum]. */
    fun checksum(value: String): String = hexChecksum(value)

    fun parseLatitude(value: String, dir: String): Double {
        // check if has dec point
        val decPointIndex = value.indexOf(".")

        // pad to fixed width
        var sb = StringBuilder("${value}0000")
        // Left-pads until the decimal point sits at index 4, so chars 0–1 are degrees. "4916.45"
        // gives 49 + 16.45/60 = 49.27417.
        var i = decPointIndex
        while (i < 4) {
            sb.insert(0, "0")
            i++
        }
        sb = StringBuilder(sb.toString())

        val dStr = sb.toString().substring(0, 2)
        val hour: Int = IntParser.parse(dStr)

        val mStr = sb.toString().substring(2)
        val minute: Double = IntParser.parseDouble(mStr)

        // Zero degrees and zero minutes are treated as no fix and return NaN.
        if (hour == 0 && minute == 0.0) {
            return java.lang.Double.NaN
        }
        var d = hour + minute / 60.0
        // `dir` must be non-empty. 'S' makes the result negative.
        if (dir[0] == 'S') {
            d = -d
        }
        return d
    }

    fun parseLongitude(value: String, dir: String): Double {
        // check if has dec point
        val decPointIndex = value.indexOf(".")

        // pad to fixed width
        var sb = StringBuilder("${value}0000")
        // Pads until the point sits at index 5, so there are three degree digits. "12311.12" gives
        // 123 + 11.12/60 = 123.18533.
        var i = decPointIndex
        while (i < 5) {
            sb.insert(0, "0")
            i++
        }
        sb = StringBuilder(sb.toString())

        val dStr = sb.toString().substring(0, 3)
        val hour: Int = IntParser.parse(dStr)

        val mStr = sb.toString().substring(3)
        val minute: Double = IntParser.parseDouble(mStr)

        if (hour == 0 && minute == 0.0) {
            return java.lang.Double.NaN
        }
        var d = hour + minute / 60.0
        if (dir[0] == 'W') {
            d = -d
        }
        return d
    }

    /**
     * Format latitude to GPS string format.
     *
     * @param latitude latitude to format
     * @return latitude in GPS format
     */
    fun formatLatitude(latitude: Double): String {
        val absLat = Math.abs(latitude)
        val frac = absLat % 1.0
        val nb = frac * 60.0
        val dm = nb % 1.0
        val dp = (dm * 10000.0).toInt()
        // Degrees times 100 plus whole minutes, with four truncated decimals of minutes. 49.5
        // gives "4930.0000". The sign is dropped.
        val degMin = (absLat - frac).toInt() * 100 + (nb - dm).toInt()

        // Zero-pads the degree-minute part to four digits.
        var latString = if (degMin < 1000) {
            if (degMin < 100) {
                if (degMin < 10) "000" else "00"
            } else {
                "0"
            }
        } else {
            ""
        }
        latString += degMin.toString() + "."

        if (dp < 1000) {
            latString += "0"
            if (dp < 100) {
                latString += "0"
                if (dp < 10) {
                    latString += "0"
                }
            }
        }
        latString += dp.toString()
        return latString
    }

    /**
     * Format longitude to GPS string format.
     *
     * @param longitude longitude to format
     * @return longitude in GPS format
     */
    fun formatLongitude(longitude: Double): String {
        val absLon = Math.abs(longitude)
        val frac = absLon % 1.0
        val nb = frac * 60.0
        val dm = nb % 1.0
        val dp = (dm * 10000.0).toInt()
        val degMin = (absLon - frac).toInt() * 100 + (nb - dm).toInt()

        // Zero-pads to five digits. 12.25 gives "01215.0000".
        var lonString = if (degMin < 10000) {
            if (degMin < 1000) {
                if (degMin < 100) {
                    if (degMin < 10) "0000" else "000"
                } else {
                    "00"
                }
            } else {
                "0"
            }
        } else {
            ""
        }
        lonString += degMin.toString() + "."

        if (dp < 1000) {
            lonString += "0"
            if (dp < 100) {
                lonString += "0"
                if (dp < 10) {
                    lonString += "0"
                }
            }
        }
        lonString += dp.toString()
        return lonString
    }


    /** Precision of a projected pair: how many leading characters of each value are kept. */
    enum class Format(val digits: Int) {
        LOW(3),
        MEDIUM(5),
        HIGH(7)
    }

    /**
     * Coordinates in degrees (formats 500 decimal degrees, 501 degrees and minutes, 502 degrees,
     * minutes and seconds, 503 signed decimal degrees) and UTM pairs.
     */
    object DEGREES {

        /** Latitude [value] in the format [format0] ("N 49.12345°"). */
        @JvmStatic
        fun formatValue(value: Double, format0: Int): String {
            // format entry StringBuilder
            val sb = StringBuffer()

            var latitude = value
            var maxLength = 1
            // Format 503 writes the signed value with no hemisphere letter.
            if (format0 != 503) {
                // store direction
                if (latitude < 0.0) {
                    sb.append("S ")
                } else {
                    sb.append("N ")
                }

                // make latitude absolute
                latitude = Math.abs(latitude)
                maxLength = 2
            }

            // add latitude
            formatValue(format0, sb, latitude, maxLength)

            // return built string
            return sb.toString()
        }

        /** Longitude [value] in the format [format0], degrees padded to three digits ("E 016.12345°"). */
        @JvmStatic
        fun formatValueFixed(value: Double, format0: Int): String {
            // format entry StringBuilder
            val sb = StringBuffer()

            var longitude = value
            var maxLength = 1
            if (format0 != 503) {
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
            formatValue(format0, sb, longitude, maxLength)

            // return built string
            return sb.toString()
        }

        /**
         * UTM position of WGS84 [longitude]/[latitude]: zone and band, then the easting and the
         * northing split by [separator], each cut to the [precision]'s leading characters.
         */
        @JvmStatic
        fun formatPair(longitude: Double, latitude: Double, precision: Format, separator: String): CharSequence {
            val zone = GridProjection.utmZone(latitude, longitude)
            val projected = GridProjection.toUtm(latitude, longitude, zone)

            val result = StringBuilder()
            result.append(zone).append(GridProjection.utmBand(latitude)).append(" ")
            val extraDigits = if (HardwareButtonPrefs.unitsCooHighPrecision.value()) 2 else 0
            var easting = DisplayFormatter.formatFixed(projected[0], 7, extraDigits)
            if (precision != Format.HIGH) {
                easting = easting.substring(0, precision.digits)
            }
            result.append(easting)
            result.append(separator)
            var northing = DisplayFormatter.formatFixed(projected[1], 7, extraDigits)
            if (precision != Format.HIGH) {
                northing = northing.substring(0, precision.digits)
            }
            result.append(northing)
            return result
        }

        /**
         * Format value in required format into string buffer
         * @param format0 format to apply
         * @param sb      buffer where value should be added
         * @param value0  value to format
         * @param digits  requested digits
         */
        private fun formatValue(format0: Int, sb: StringBuffer, value0: Double, digits: Int) {
            // normalize value
            val value = normalize(value0)
            val partDigits = getPartMaxDigits(format0)

            when (format0) {
                // decimal degrees
                500 -> {
                    sb.append(DisplayFormatter.formatFixed(value, digits, partDigits))
                    sb.append("\u00b0")
                }

                // degrees and decimal minutes
                501 -> {
                    var degrees = Math.floor(value)
                    var minutes = DisplayFormatter.formatFixed((value - degrees) * 60.0, 2, partDigits)

                    // check if minutes reached max value
                    if (minutes.startsWith("60")) {
                        degrees += 1.0
                        minutes = DisplayFormatter.formatFixed(0.0, 2, partDigits)
                    }

                    sb.append(DisplayFormatter.formatFixed(degrees, digits, 0))
                    sb.append("\u00b0 ")
                    sb.append(minutes)
                    sb.append("'")
                }

                // degrees, minutes and seconds
                502 -> {
                    var degrees = Math.floor(value)
                    val dec = value - degrees
                    var minutes = Math.floor(dec * 60.0)
                    var seconds = DisplayFormatter.formatFixed((dec - minutes / 60.0) * 3600.0, 2, partDigits)

                    // control optimum seconds
                    if (seconds.startsWith("60")) {
                        minutes += 1.0
                        seconds = DisplayFormatter.formatFixed(0.0, 2, partDigits)
                    }

                    // control optimum minutes
                    if (minutes > 60) {
                        degrees += 1.0
                        minutes -= 60.0
                    }

                    var minutes2 = DisplayFormatter.formatFixed(minutes, 2, 0)
                    if (minutes2.contains("60")) {
                        degrees += 1.0
                        minutes2 = DisplayFormatter.formatFixed(0.0, 2, 0)
                    }

                    sb.append(DisplayFormatter.formatFixed(degrees, digits, 0))
                    sb.append("\u00b0 ")
                    sb.append(minutes2)
                    sb.append("' ")
                    sb.append(seconds)
                    sb.append("''")
                }

                // plain value without direction and unit
                503 -> sb.append(DisplayFormatter.formatFixed(value, digits, partDigits))
            }
        }

        /** A value within 1e-7 of a whole number is rounded to it (45.99999999999998 gives 46). */
        private fun normalize(value: Double): Double {
            val x = Math.abs(value % 1.0)
            return if ((1.0 - x < 0.0000001 || x < 0.0000001)) {
                Math.round(value).toDouble()
            } else {
                value
            }
        }

        /** Decimal places of the format [type]; high precision adds 3. */
        private fun getPartMaxDigits(type: Int): Int {
            var digits = when (type) {
                500, 503 -> 5
                501 -> 3
                502 -> 1
                else -> 0
            }

            // check extended mode
            if (HardwareButtonPrefs.unitsCooHighPrecision.value()) {
                digits += 3
            }

            return digits
        }
    }

    /** Latitude and longitude of a point as text, in the set format (see [formatLatitude]). */
    fun format(latitude: Double, longitude: Double, ignoreZero: Boolean): CharSequence =
        formatLatitude(latitude) + "\n" + formatLongitude(longitude)

    /**
     * The point in a text of two decimal numbers, latitude then longitude ("50.1, 14.4" or
     * "50.1 14.4"); `null` when the text holds no such pair in range.
     */
    fun parse(text: String): TrackPoint? {
        val m = java.util.regex.Pattern.compile("([+-]?\\d{1,2}(?:\\.\\d+)?)\\s*[, ]\\s*([+-]?\\d{1,3}(?:\\.\\d+)?)")
                .matcher(text)
        if (!m.find()) return null
        val lat = m.group(1)!!.toDouble()
        val lon = m.group(2)!!.toDouble()
        if (lat !in -90.0..90.0 || lon !in -180.0..180.0) return null
        return TrackPoint(lat, lon)
    }
}
