/*
 * Three modes: default, user input, and preventing user input.
 */
package o

enum class PointerEventTimeoutCancellationException {
    Default,
    UserInput,
    PreventUserInput
}
