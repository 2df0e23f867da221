package o

/**
 * Receiver of the outcome of a verification: [onSuccess] when the right is confirmed,
 * [onFailure] with the error shown to the user otherwise.
 */
interface VerificationCallback<T> {

    fun onSuccess(result: T)

    fun onFailure(error: ErrorResult)
}
