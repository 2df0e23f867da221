package o

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State of a page's work as a flow: progress, then a result of type [T] or an error.
 */
class ProgressStateFlow<T> private constructor(private val flow: MutableStateFlow<PageState>) :
    StateFlow<PageState> by flow {

    constructor(initial: PageState) : this(MutableStateFlow(initial))

    fun currentState(): PageState = flow.value

    fun setProgress(progress: Int = 0, text: String = "") {
        flow.value = PageState.Progress(progress, text)
    }

    fun setResult(result: T) {
        flow.value = PageState.Done(result)
    }

    fun setError(error: ErrorResult) {
        flow.value = PageState.Error(error)
    }
}
