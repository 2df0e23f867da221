package o

/**
 * Names as the lists show them (of map layers, maps and points): without the blanks around them,
 * empty for none.
 */
object NameFormatter {

    @JvmStatic
    fun format(name: CharSequence?): String = name?.toString()?.trim() ?: ""
}
