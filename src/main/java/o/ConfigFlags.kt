package o

/** Flags stored as texts among an item's parameters. */
object ConfigFlags {

    /** A stored flag is set when its text is "1" or "true". */
    @JvmStatic
    fun hasFlag(value: String?): Boolean = value == "1" || value.equals("true", ignoreCase = true)
}
