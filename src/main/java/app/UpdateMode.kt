/*
 * Two update modes; UpdateType repeats both names and adds STATS.
 */
package app

enum class UpdateMode {
    BASIC,
    REFRESH
}
