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
        val hexResult = java.lang.Integer.toHexString(x).uppercase(java.util.Locale.ROOT)
        val sb = StringBuilder(hexResult)
        // Pads to at least two hex digits. Input of length 0 or 1 gives "00".
        while (sb.length < 2) {
            sb.insert(0, "0")
        }
        return sb.toString()
    }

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
