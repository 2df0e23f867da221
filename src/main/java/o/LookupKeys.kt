package o

/**
 * Holds one value together with its keys.
 */
class LookupKeys(val value: String, vararg val keys: String)
