package o

/**
 * Features of a layer found by a search: their row ids in the order found.
 */
class MatchInfo {

    private val ids = ArrayList<Long>()

    fun add(id: Long) {
        ids.add(id)
    }

    fun getIds(): List<Long> = ids

    fun count(): Int = ids.size

    fun isEmpty(): Boolean = ids.isEmpty()

    override fun toString(): String = "MatchInfo($ids)"
}
