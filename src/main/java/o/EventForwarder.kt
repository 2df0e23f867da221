/*
 * Flow collector that hands each emitted value straight to a callback.
 */
package o

import kotlinx.coroutines.flow.FlowCollector

internal class EventForwarder(
    private val onEvent: (Any) -> Unit
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        onEvent(value)
    }
}
