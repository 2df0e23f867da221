package o

import app.UiState
import common.Resource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Data that a model loads for its screen, as a flow of its state: loading, the data, or the error.
 */
class DataHolder<T> private constructor(private val flow: MutableStateFlow<Resource<T>>) :
    StateFlow<Resource<T>> by flow {

    constructor(initial: UiState<T>) : this(MutableStateFlow(resourceOf(initial)))

    fun setSuccess(data: T) {
        flow.value = Resource.success(data)
    }

    fun setError(error: ErrorResult) {
        flow.value = Resource.error(error)
    }

    private companion object {
        fun <T> resourceOf(state: UiState<T>): Resource<T> = when (state) {
            is UiState.Loading -> Resource.loading()
            is UiState.Success -> Resource.success(state.data)
            is UiState.Error -> Resource.error(state.result)
        }
    }
}
