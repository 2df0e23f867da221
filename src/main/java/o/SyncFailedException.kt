/*
 * Pairs a column id string with a sort Direction, which is ascending by default; the companion's
 * write builds the descending form.
 */
package o

class SyncFailedException(
    val read: String,
    val direction: Direction = Direction.ASC

) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SyncFailedException) return false

        if (read != other.read)
            return false
        // An identity check is enough because each enum constant exists once, while read is
        // compared by content.
        if (direction !== other.direction)
            return false

        return true
    }

    override fun hashCode(): Int {
        return read.hashCode() * 31 + direction.hashCode()
    }

    override fun toString(): String {
        return "FeatureDataDbQueryOrderByParam(colId=$read, direction=$direction)"
    }

    enum class Direction {
        ASC,
        DESC
    }

    companion object {
        fun write(s: String): SyncFailedException {
            return SyncFailedException(
                read = s,
                direction = Direction.DESC
            )
        }
    }
}
