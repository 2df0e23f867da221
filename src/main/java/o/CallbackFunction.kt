/*
 * Adapts an upload listener into a function that forwards each Call to its onCall.
 */
package o

import o.Call

class CallbackFunction(private val listener: StorageProviderBase.UploadListener) : Function1<Call, Unit> {
    override fun invoke(call: Call) {
        listener.onCall(call)
    }
}
