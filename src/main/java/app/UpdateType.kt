/*
 * Three update kinds: the two UpdateMode names plus a STATS kind.
 */
package app

enum class UpdateType {
    BASIC,
    REFRESH,
    STATS
}
