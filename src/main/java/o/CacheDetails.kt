package o

/**
 * Details of a geocache that pages showing it need: its code.
 */
interface CacheDetails {
    fun getCacheCode(): String
}
