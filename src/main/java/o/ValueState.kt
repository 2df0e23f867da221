/*
 * Sealed states holding a Long, or a Value as current or next.
 */
package o

sealed interface ValueState : BaseState {

    class Value(public val value: Long) : ValueState
    class Current(public val current: Value) : ValueState

    class Next(public val next: Value) : ValueState

}
