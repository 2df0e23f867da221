package o

/**
 * Text of a value that is either a string resource (an Int) or a text.
 */
object TextResolver {

    fun resolve(value: Any): CharSequence = when (value) {
        is Int -> ResourceUtils.getString(value)
        is CharSequence -> value
        else -> value.toString()
    }
}
