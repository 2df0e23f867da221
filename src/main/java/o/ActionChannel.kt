package o

import com.dradenia.android.library.core.R
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Class responsible for manipulation with request on some [Item].
 *
 * @param Item type of holding item for action bound in [Request.Item].
 */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
open class ActionChannel<Item>(
    initialState: ActionChannel.Request<Item> = ActionChannel.Request.Empty()
) : MutableStateFlow<ActionChannel.Request<Item>> {

    /**
     * Holding internal state.
     */
    private val inner = MutableStateFlow(initialState)

    /**
     * Every MutableStateFlow member delegates to inner, so this class adds only the request
     * helpers below.
     */
    override var value: Request<Item>
        get() = inner.value
        set(value) { inner.value = value }

    override val replayCache: List<Request<Item>>
        get() = inner.replayCache

    override fun tryEmit(value: Request<Item>): Boolean = inner.tryEmit(value)

    override suspend fun emit(value: Request<Item>) = inner.emit(value)

    override suspend fun collect(collector: FlowCollector<Request<Item>>): Nothing = inner.collect(collector)

    override fun compareAndSet(expect: Request<Item>, update: Request<Item>): Boolean = inner.compareAndSet(expect, update)
    override fun resetReplayCache() = inner.resetReplayCache()
    override val subscriptionCount: StateFlow<Int>
        get() = inner.subscriptionCount

    /**
     * Set message request with progress.
     *
     * @param progress current progress value
     * @param message message to display
     */
    fun message(
        progress: Int = 0,
        message: CharSequence = ResourceUtils.getString(R.string.loading)
    ) {
        // A StateFlow keeps only the latest value, so a collector may skip intermediate messages.
        value = Request.Message(progress, message)
    }

    fun sendItem(item: Item) {
        value = Request.Item(item)
    }

    fun failure(
        errorResult: ErrorResult,
        oldValue: Item? = null
    ) {
        // oldValue lets a failure carry the last valid item alongside the error.
        value = Request.Failure(errorResult, oldValue)
    }

    /**
     * A request on an item as the channel holds it: nothing yet, a message with progress while
     * the item is worked on, the item itself, or a failure (with the last valid item, if any).
     */
    sealed class Request<T> {

        /** No request yet. */
        class Empty<T> : Request<T>()

        /** Work in progress: [progress] so far and the [message] shown meanwhile. */
        class Message<T>(val progress: Int, val message: CharSequence) : Request<T>()

        /** The requested [item]. */
        class Item<T>(val item: T) : Request<T>()

        /** The request failed with [errorResult]; [oldValue] is the last valid item, if any. */
        class Failure<T>(val errorResult: ErrorResult, val oldValue: T? = null) : Request<T>()
    }
}
