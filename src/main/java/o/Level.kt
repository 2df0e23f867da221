/*
 * Declares three constants, NO, LOW and HIGH, with ordinals zero to two.
 */
package o

enum class Level {
    NO,
    LOW,
    HIGH
}
