package o

/**
 * Log tag for [name], with the "WM-" prefix and length cut that [Logger.formatTag] applies.
 */
fun logTag(name: String): String = Logger.formatTag(name)
