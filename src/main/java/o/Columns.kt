package o

/** A column of a layer's table as an export lists it. */
interface Column {
    fun name(): String
}

/** A column known by its [name] and [alias] only (such as SQLite's "rowid"). */
class NamedColumn(private val name: String, val alias: String) : Column {
    override fun name(): String = name
}

/** Columns made from a layer's scheme. */
object Columns {

    /** The column of the attribute [attribute]. */
    class FieldColumn(val attribute: SchemeAttribute) : Column {
        override fun name(): String = attribute.getName()
    }
}
