package o

/**
 * Values bound to the `?` placeholders of an SQL condition, in their order.
 */
class SqlParams {

    private val values = ArrayList<String>()

    /**
     * Adds [value] as the next bound value.
     */
    fun add(value: Any) {
        values.add(value.toString())
    }

    /**
     * The bound values, as selection arguments.
     */
    fun toArgs(): Array<String> = values.toTypedArray()
}
