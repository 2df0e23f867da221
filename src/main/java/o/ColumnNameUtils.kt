package o

/** Names of the columns of a layer's table. */
object ColumnNameUtils {

    /** Column name for an attribute named [name]: trimmed, other than letters, digits and '_' as '_'. */
    fun toColumnName(name: String): String = name.trim().replace(Regex("[^\\p{L}\\p{N}_]"), "_")
}
