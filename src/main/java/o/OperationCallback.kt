/*
 * Receives an operation's outcome: a typed result, a cancellation, or a FacebookException.
 */
package o

import com.facebook.FacebookException

interface OperationCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
