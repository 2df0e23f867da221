package o

/**
 * One row of `PRAGMA foreign_key_list`: column [from] of the foreign key [id] refers to column
 * [to] of the referenced table; [sequence] is the place of the column within its key. Sorts by
 * key, then by place, so the columns of a multi-column key come in their order.
 */
class ForeignKeyColumn(
    val id: Int,
    val sequence: Int,
    val from: String,
    val to: String
) : Comparable<ForeignKeyColumn> {

    override fun compareTo(other: ForeignKeyColumn): Int {
        val byKey = id - other.id
        return if (byKey == 0) sequence - other.sequence else byKey
    }
}
