package o

/**
 * State marked by a single-character code.
 */
enum class FoundState(val code: Char) {
    /**
     * Each constant carries its own distinct one-character code.
     */
    BASIC ('B'),
    FOUND ('F'),
    NOT_FOUND ('N'),
    OWN ('O')
}
