package common

/**
 * Values of list items as texts.
 */
object TextConverter {

    /** [value] as text: a text as it is (spans kept), null as empty, anything else by toString. */
    @JvmStatic
    fun toText(value: Any?): CharSequence = when (value) {
        null -> ""
        is CharSequence -> value
        else -> value.toString()
    }
}
