package o

/**
 * Declaration order fixes each constant's ordinal and compareTo result.
 */
enum class Precision {
    EXACT,
    INEXACT,
    AUTOMATIC
}
