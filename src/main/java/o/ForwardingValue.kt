/*
 * Exposes a MutableState whose reads come from a source and whose writes go to a callback, storing
 * nothing itself.
 */
package o

import androidx.compose.runtime.MutableState

internal class ForwardingValue<T>(private val read: ValueSource<out T>, private val callback: Function1<@ParameterName(name = "value") T, Unit>) : MutableState<T> {
    override val value: T
        get() = read.value

    override fun write(value: T) {
        callback.invoke(value)
    }
}
