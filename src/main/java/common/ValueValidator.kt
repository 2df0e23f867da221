package common

/**
 * Static utils class for validation of values.
 */
object ValueValidator {

    /**
     * Check if size is valid
     */
    fun isValidSize(sizeDef: Int?): Boolean {
        // Null and -1 fail before the 0 to 400 range check.
        return sizeDef != null && sizeDef != -1 && DoubleChecks.inRange(
            sizeDef,
            0,
            400
        )
    }

    /**
     * Check if level is valid
     */
    fun isValidLevel(zoom: Int?): Boolean {
        // Both bounds are inclusive, so 25 and 250 pass.
        return zoom != null && zoom >= 25 && zoom <= 250
    }

    /**
     * Check if percentage  is valid.
     */
    fun isValidPercent(percent: Float?): Boolean {
        return percent != null && percent >= 0.0f && percent <= 100.0f
    }

    /**
     * Check if id value is valid
     */
    fun isValidId(id: Int?): Boolean {
        return id != null && id != -1 && DoubleChecks.inRange(id, 0, Int.MAX_VALUE)
    }

    /**
     * Check if 'length' value is valid
     */
    fun isValidLength(len: Float?): Boolean {
        return len != null && len >= 0.0f && len <= 512.0f
    }

    /**
     * Check if 'long value' is valid
     */
    fun isValidLong(value: Long?): Boolean {
        // Only null and -1 fail; any other value, negatives included, passes.
        return value != null && value != -1L
    }

    fun isValidSignedPercent(percent: Float?): Boolean {
        // Inclusive range from -100 to 100, so both ends and 0 pass.
        return percent != null && percent >= -100.0f && percent <= 100.0f
    }
}
