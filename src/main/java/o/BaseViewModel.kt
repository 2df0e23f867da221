package o

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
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

    /** Same as [finish]. */
    fun dismiss() {
        finish()
    }

    /**
     * Scope of the loading this model starts; it ends with the model.
     */
    fun loadScope(): CoroutineScope = viewModelScope

    private val eventFlow = MutableSharedFlow<Any>(extraBufferCapacity = 16)

    /**
     * Events for the screen of this model, one for each [sendEvent] call.
     */
    open val events: SharedFlow<Any> = eventFlow

    /**
     * Send [event] to the screen of this model.
     */
    fun sendEvent(event: Any) {
        eventFlow.tryEmit(event)
    }

    /** Scope of the work this model starts; it ends with the model. */
    val scope: CoroutineScope
        get() = viewModelScope

    /** Text of the string resource [resId]. */
    fun getString(resId: Int): String = AppContext.get().getString(resId)

    /**
     * Scope of the work this model starts off the main thread; it ends with the model.
     */
    fun backgroundScope(): CoroutineScope = CoroutineScope(viewModelScope.coroutineContext + kotlinx.coroutines.Dispatchers.IO)
}
