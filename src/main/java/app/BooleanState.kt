package app

/**
 * Holds whether the element may take focus.
 */
interface BooleanState {
    var canFocus: Boolean
}
