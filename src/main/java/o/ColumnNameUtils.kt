package o

/** Names of the columns of a layer's table. */
object ColumnNameUtils {

    /** Column name for an attribute named [name]: trimmed, other than letters, digits and '_' as '_'. */
    fun toColumnName(name: String): String = name.trim().replace(Regex("[^\\p{L}\\p{N}_]"), "_")

    /** Another name for a column [name] that is taken: "_01" added, or the number after "_" raised; null past 99. */
    fun alternativeName(name: String): String? {
        val match = Regex("^(.*)_(\\d{2})$").find(name) ?: return name + "_01"
        val next = match.groupValues[2].toInt() + 1
        return if (next > 99) null else match.groupValues[1] + "_" + next.toString().padStart(2, '0')
    }
}
