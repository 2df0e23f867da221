package o

/**
 * One feature of a data layer: its row id ([id], -1 while it is not stored), its geometry and
 * the values of its attributes by column name.
 */
class GeoItem @JvmOverloads constructor(
        var id: Long = -1L,
        var geometry: Geometry? = null) {

    private val values = LinkedHashMap<String, Any?>()

    fun getValue(column: String): Any? = values.entries.firstOrNull { it.key.equals(column, true) }?.value

    fun setValue(column: String, value: Any?) {
        values.keys.firstOrNull { it.equals(column, true) }?.let { values.remove(it) }
        values[column] = value
    }

    /** Values by column name, in the order they were set. */
    fun getValues(): Map<String, Any?> = values

    override fun toString(): String = "GeoItem($id, $geometry, $values)"
}
