package o

/**
 * Element holding a named value.
 */
data class ValueElement (val name: String, val value: Any?)
