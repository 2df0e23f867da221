package o

/** Checks of numeric values, as some callers name them: [NumberUtils]. */
typealias NumberCheck = NumberUtils
