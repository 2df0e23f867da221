package app

/**
 * Simple class that track differences of counters.
 * @param count start value
 */
class DeltaCounter(var count: Int = 0) {

    /**
     * Add change to internal count.
     * @param value value change
     */
    fun add(value: Int) {
        // Int addition wraps on overflow, e.g. Int.MAX_VALUE plus 1 gives Int.MIN_VALUE.
        count += value
    }

    /**
     * Get string representation of internal status.
     */
    override fun toString() = "DeltaCounter(count=$count)"

    /**
     * Check for equal objects.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DeltaCounter) return false

        if (count != other.count) return false

        return true
    }

    /**
     * Get hash code.
     */
    override fun hashCode(): Int {
        // The count itself is the hash, matching equals, which compares only count.
        return count
    }
}
