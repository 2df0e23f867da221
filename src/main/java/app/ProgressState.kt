package app

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State of a long work a screen shows (written from its callers in BackupViewModel): idle, in
 * progress with a step and a message, finished with a result, or failed with a code. It is the
 * flow of these states.
 */
class ProgressState<T> private constructor(private val flow: MutableStateFlow<ProgressState.State<T>>) :
    StateFlow<ProgressState.State<T>> by flow {

    constructor() : this(MutableStateFlow<State<T>>(State.Idle))

    sealed class State<out T> {
        /** Nothing started yet. */
        object Idle : State<Nothing>()

        /** Work going on, at [step], with [message]. */
        data class Progress(val step: Int, val message: String?) : State<Nothing>()

        /** Work finished with [value]. */
        data class Done<T>(val value: T) : State<T>()

        /** Work failed with [code]; [error] and [value] tell more when given. */
        data class Failed<T>(val code: Int, val error: ProgressError?, val value: T?) : State<T>()
    }

    /** Current state, for the screen to collect. */
    val state: StateFlow<State<T>> = flow

    /** Work is going on, at [indent] with [message]. */
    fun setProgress(indent: Int = 0, message: String? = null) {
        flow.value = State.Progress(indent, message)
    }

    /** Work finished with [value]. */
    fun setResult(value: T) {
        flow.value = State.Done(value)
    }

    /** Work ended with [code] (-1: failed). */
    fun setState(code: Int) {
        flow.value = State.Failed(code, null, null)
    }

    /** Work failed with [error]; [value] is what was made before it. */
    fun setError(error: ProgressError, value: T?) {
        flow.value = State.Failed(error.code, error, value)
    }

    /** Result of the finished work, `null` while it is not finished. */
    fun result(): T? = (flow.value as? State.Done<T>)?.value
}

/**
 * Error of a [ProgressState]: its [code] and the message [init] sets.
 */
class ProgressError(val code: Int, init: (ProgressError) -> Unit = {}) {

    /** Message of the error for the user. */
    var message: String? = null
        private set

    init {
        init(this)
    }

    fun setMessage(text: String) {
        message = text
    }
}

/**
 * Key of a hint the user may hide, shown by [defaultShown] until hidden.
 */
data class HintKey(val key: String, val defaultShown: Boolean)

/**
 * Text of a screen: a string resource.
 */
sealed class TextValue {
    data class Resource(val resId: Int) : TextValue()
}

/**
 * Items chosen from a list (none at first).
 */
class Selection<T>(items: Collection<T> = emptyList()) {

    private val chosen = LinkedHashSet(items)

    /** Chosen items. */
    fun items(): List<T> = chosen.toList()

    fun isSelected(item: T): Boolean = item in chosen

    /** A copy with [item] chosen or not, as [select] says. */
    fun with(item: T, select: Boolean): Selection<T> =
        Selection(chosen.toMutableSet().apply { if (select) add(item) else remove(item) })
}
