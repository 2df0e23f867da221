package o

/**
 * Name left by the shrinker for the Kotlin [Unit] value that callbacks return.
 */
typealias UnitValue = Unit
