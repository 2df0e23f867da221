package o

/**
 * Codes (SRID) of the recently used coordinate reference systems, most recent first, as the CRS
 * picker keeps them.
 */
class RecentCrsList {

    private val codes = ArrayList<Int>()

    fun add(code: Int) {
        codes.add(code)
    }

    fun add(index: Int, code: Int) {
        codes.add(index, code)
    }

    operator fun contains(code: Int): Boolean = codes.contains(code)

    /** Removes the code [code] (not the entry at an index). */
    fun remove(code: Int) {
        codes.remove(Integer.valueOf(code))
    }

    fun size(): Int = codes.size

    /** Removes [count] codes from the index [from]. */
    fun removeRange(from: Int, count: Int) {
        codes.subList(from, from + count).clear()
    }

    operator fun get(index: Int): Int = codes[index]
}
