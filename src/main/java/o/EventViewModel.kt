package o

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/** Event that a page's model sends to its page. */
interface PageEvent

/**
 * Model of a page that sends events to the page ([PageEvents.Handle]); an event is kept until the
 * page takes it.
 */
abstract class EventViewModel : ViewModel() {

    private val events = Channel<PageEvent>(Channel.UNLIMITED)

    /** Events sent to the page, each taken once. */
    val eventFlow: Flow<PageEvent> = events.receiveAsFlow()

    fun sendEvent(event: PageEvent) {
        events.trySend(event)
    }
}
