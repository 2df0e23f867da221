package o

/** Names of exports. */
object Extract {

    private val notAllowed = Regex("[\\\\/:*?\"<>|\\n\\r\\t]")

    /** [name] as a name of exported files: characters that files may not hold become "_". */
    fun format(name: CharSequence): CharSequence = name.toString().trim().replace(notAllowed, "_")
}
