/*
 * Receives drawer callbacks as a lambda, events or states; every method returns Unit.
 */
package o

interface CloseDrawerCallback {
    fun onCallback(callback: () -> Unit)
    fun onCallbackWithState(event: CallbackEvent)
    fun onStateChanged(state: CallbackState)
    fun onBackPressed(event: CallbackEvent)
    fun onCopy(state: CallbackState)
}
