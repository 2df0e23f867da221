package common

/**
 * State of data a screen shows while it is produced: nothing yet ([Init]), being gathered
 * ([Loading], with what is known so far), ready ([Success]) or failed ([Error]).
 */
sealed class DataState<out T> {

    /** Nothing gathered yet. */
    object Init : DataState<Nothing>()

    /** Being gathered; [data] is what is known so far, `null` if nothing. */
    class Loading<out T>(val data: T? = null) : DataState<T>()

    /** Ready. */
    class Success<out T>(val data: T) : DataState<T>()

    /** Failed, with a [message] for the user. */
    class Error(val message: CharSequence) : DataState<Nothing>()
}
