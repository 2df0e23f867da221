package app

/**
 * Matching of names read from files (column types, tag names) against the names the app knows.
 */
object StringMatcher {

    /** `true` if [value] is [name], ignoring case. */
    fun matches(value: String, name: String): Boolean = value.equals(name, ignoreCase = true)
}
