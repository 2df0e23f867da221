/*
 * Three backup modes: ignore, respect performance, or respect all.
 */
package o

enum class Backup {
    IGNORE,
    RESPECT_PERFORMANCE,
    RESPECT_ALL,
}
