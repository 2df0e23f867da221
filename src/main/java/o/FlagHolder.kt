package o

/**
 * Contract for setting and querying flags on the implementing object.
 */
interface FlagHolder {

    /**
     * Set boolean flag.
     */
    fun setFlag(flag: Boolean)

    /**
     * Check state for passed flag.
     */
    fun hasFlag(flag: Int): Boolean
}
