package o

/**
 * Options of a boolean attribute: [checked] is its default state, shown for a value that reads
 * neither as true nor as false.
 */
class BooleanOptions(private val checked: Boolean) : FormatOptions {

    /** Default state of the attribute. */
    fun isChecked(): Boolean = checked
}
