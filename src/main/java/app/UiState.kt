package app

import o.ErrorResult

/**
 * State of the store's work that a screen shows: in progress (with its [Loading.text]), done
 * (its [Success.data], and a result such as code 11350, bought) or failed.
 */
sealed class UiState<out T> {
    class Loading(val text: String? = null) : UiState<Nothing>()
    class Success<out T>(val data: T, val error: ErrorResult? = null) : UiState<T>()
    class Error(val result: ErrorResult) : UiState<Nothing>()
}
