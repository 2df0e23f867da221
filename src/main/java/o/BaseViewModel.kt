package o

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Base of the app's view models. A model asks the screen that shows it to close by [finish]; the
 * screen collects [finishEvents] and closes itself.
 */
abstract class BaseViewModel : ViewModel() {

    private val finishFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Emits once for each [finish] call.
     */
    val finishEvents: SharedFlow<Unit> = finishFlow

    /**
     * Ask the screen of this model to close.
     */
    fun finish() {
        finishFlow.tryEmit(Unit)
    }

    /** Same as [finish]. */
    fun closeScreen() {
        finish()
    }

    private val eventFlow = MutableSharedFlow<Any>(extraBufferCapacity = 16)

    /**
     * Events for the screen of this model, one for each [sendEvent] call.
     */
    val events: SharedFlow<Any> = eventFlow

    /**
     * Send [event] to the screen of this model.
     */
    fun sendEvent(event: Any) {
        eventFlow.tryEmit(event)
    }
}
