package o

/** Checks of a location before a search starts from it. */
object LocationChecks {

    /** `true` for a fix a location source delivered. */
    @JvmStatic
    fun isValid(loc: Location2?): Boolean = LocationUtils.isValidFix(loc)

    /** `true` for a usable location that is no fix (the last known or restored one). */
    @JvmStatic
    fun isDefault(loc: Location2?): Boolean = LocationUtils.isOutside(loc)
}
