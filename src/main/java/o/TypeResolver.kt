package o

/**
 * Enum constants looked up by their stored name.
 */
object TypeResolver {

    /** The constant of [type] named [name], or `null` when [name] is null or names none. */
    @JvmStatic
    fun <T : Enum<T>> toEnum(type: Class<T>, name: String?): T? {
        if (name == null) return null
        return type.enumConstants?.firstOrNull { it.name == name }
    }

    /** The constant of [type] named [name], or [default] when there is none. */
    @JvmStatic
    fun <T : Enum<T>> enumValueOf(type: Class<T>, name: String?, default: T): T =
        toEnum(type, name) ?: default
}
