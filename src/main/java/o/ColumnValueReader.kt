package o

/** Reads the text of the column [index] of a statement's row; "" without a column or value. */
class ColumnValueReader(private val index: Int, private val attribute: SchemeAttribute?) {

    fun readValue(stmt: jsqlite.Stmt): String {
        if (index < 0 || stmt.column(index) == null) {
            return ""
        }
        return stmt.column_string(index) ?: ""
    }
}
