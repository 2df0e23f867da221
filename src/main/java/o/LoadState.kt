package o

import androidx.lifecycle.Observer

/** State of loading data shown by a screen. */
sealed class LoadState<out T> {

    /** Nothing asked yet. */
    object Idle : LoadState<Nothing>()

    /** Work in progress, with its progress [value] when known. */
    class Loading<T>(val value: T? = null) : LoadState<T>()

    /** Done with [data]. */
    class Success<out T>(val data: T) : LoadState<T>()

    /** Loaded: [value]. */
    class Ready<out T>(val value: T) : LoadState<T>()

    /** Work failed or asks the user: [message], and [item] with the message and its kind. */
    class Error(val message: UiText, val item: EmptyStateItem = EmptyStateItem()) : LoadState<Nothing>() {

        constructor(item: EmptyStateItem) : this(UiText.Plain(""), item)

        /** What is shown instead of the data. */
        val error: EmptyStateItem get() = item
    }

    /** Data is ready. */
    object Done : LoadState<Nothing>()

    override fun toString(): String = javaClass.simpleName
}

/** Observer of a screen's state. */
interface StateObserver<T> : Observer<T>

/**
 * State of a layer's screen: whether its layer is only displayed or edited ([mode]), and an action
 * waiting for the user's answer ([confirm] runs it, [cancel] drops it).
 */
class ViewState(val mode: Mode) {

    enum class Mode { DISPLAY, NEW_EMPTY, NEW_IMPORT }

    private var pending: (() -> Unit)? = null

    /** Sets the [action] that waits for the user's answer. */
    fun ask(action: () -> Unit) {
        pending = action
    }

    fun confirm() {
        val action = pending
        pending = null
        action?.invoke()
    }

    fun cancel() {
        pending = null
    }
}
