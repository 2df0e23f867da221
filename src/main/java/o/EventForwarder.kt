package o

import androidx.compose.foundation.interaction.Interaction
import kotlinx.coroutines.flow.FlowCollector

internal class EventForwarder(
    private val onEvent: (Interaction) -> Unit
) : FlowCollector<Interaction> {

    /**
     * Each event is handed to onEvent in the collecting coroutine, in emission order.
     */
    override suspend fun emit(value: Interaction) {
        onEvent(value)
    }
}
