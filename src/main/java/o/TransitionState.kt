/*
 * Enum of three states; declaration order sets each constant's ordinal.
 */
package o

internal enum class TransitionState {
    PreEnter,
    Visible,
    PostExit
}
