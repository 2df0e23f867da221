package app

/**
 * How the start and the end of a selection stand: start before end, start after end, or both at
 * the same offset.
 */
enum class Crossing {
    CROSSED,
    NOT_CROSSED,
    COLLAPSED
}
