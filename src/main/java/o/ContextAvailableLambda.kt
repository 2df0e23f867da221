/*
 * Wraps a producer and returns whatever ViewModelStoreOwner it yields on each call.
 */
package o

import androidx.lifecycle.ViewModelStoreOwner

class ContextAvailableLambda(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
