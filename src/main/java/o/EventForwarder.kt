package o

import kotlinx.coroutines.flow.FlowCollector

internal class EventForwarder(
    private val onEvent: (Event) -> Unit
) : FlowCollector<Event> {

    /**
     * Each event is handed to onEvent in the collecting coroutine, in emission order.
     */
    override suspend fun emit(value: Event) {
        onEvent(value)
    }
}
