package o

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * State of a model's work for its screen (written from the calls of [ProjectImportController]):
 * none (at first and after [reset]), the result of the work, or an error with the item it is
 * about. The screen observes it; it may be set from any thread.
 */
class ResultState<T> : MutableLiveData<ResultState.State<T>>(State.None<T>()) {

    sealed class State<T> {
        /** No result (the work is going on or not started). */
        class None<T> : State<T>()

        /** The work ended with [value]. */
        class Result<T>(val value: T) : State<T>()

        /** The work failed with [error]; [data] is the item the error is about, if any. */
        class Error<T>(val error: ErrorResult, val data: T?) : State<T>()
    }

    /** Forget the last result or error. */
    fun reset() = publish(State.None())

    /** The work ended with [result]. */
    fun setResult(result: T) = publish(State.Result(result))

    /** The work failed with [error]. */
    fun setError(error: ErrorResult) = publish(State.Error(error, null))

    /** The work failed with [error] about [data]. */
    fun setErrorWithData(error: ErrorResult, data: T?) = publish(State.Error(error, data))

    /** Leave a shown error: the screen shows its content anew (as after [reset]). */
    fun refresh() = publish(State.None())

    private fun publish(state: State<T>) {
        if (Looper.myLooper() == Looper.getMainLooper()) value = state else postValue(state)
    }
}
