package app

/**
 * A value handed to a [ValueListener].
 */
interface ValueData
