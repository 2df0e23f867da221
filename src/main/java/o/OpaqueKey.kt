package o

/**
 * Key that wraps a single string value.
 */
data class OpaqueKey(val key: String)
