package o

/** Codes of geocaches: two letters of the listing site and the cache's id ("GC12AB", "OC1A2B"). */
object GeocacheCodes {

    private val CODE = Regex("[A-Z]{2}[0-9A-Z]+")

    /** [code] is a geocache's code. */
    fun isValidCode(code: String?): Boolean = code != null && CODE.matches(code)
}
