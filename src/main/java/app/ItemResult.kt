/*
 * Models an operation's outcome as either Success with its item or Error with an optional item;
 * both carry an ErrorResult describing the status.
 */
package app
import o.ErrorResult

sealed class ItemResult<T>(val result: ErrorResult) {
    class Success<T>(val item: T, result: ErrorResult = ErrorResult.create()) : ItemResult<T>(result)

    class Error<T>(result: ErrorResult, val item: T? = null) : ItemResult<T>(result) {
        constructor(errorCode: Int, msg: CharSequence = "", item: T? = null) : this(ErrorResult(errorCode).also { it.message = msg }, item)

        override fun toString(): String {
            return "Error [info: $result, item: $item]"
        }
    }
}
