package app

import o.ErrorResult

/**
 * Listener of a result of type [T] that comes later: the item, or the error why there is none.
 */
interface ResultListener<T> {

    fun onSuccess(item: T)

    fun onFailed(error: ErrorResult)
}
