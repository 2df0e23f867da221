package app

/**
 * One row of values of a layer table, in the order of the columns of its scheme.
 */
class Table(size: Int) {

    private val values = arrayOfNulls<Any>(size)

    /** An empty row of [scheme]'s columns. */
    constructor(scheme: TableScheme) : this(scheme.size())

    /** A row holding [values]. */
    constructor(values: List<Any?>) : this(values.size) {
        values.forEachIndexed { i, v -> this.values[i] = v }
    }

    /** Sets the value of the column [index]; an index out of the row is ignored. */
    fun setValue(index: Int, value: Any?) {
        if (index in values.indices) {
            values[index] = value
        }
    }

    fun getValue(index: Int): Any? = values.getOrNull(index)

    fun getValues(): List<Any?> = values.toList()

    override fun toString(): String = "Table(${values.contentToString()})"
}
