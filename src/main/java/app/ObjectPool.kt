package app

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Class for pooling custom [PooledObject] objects. Think before
 * potential use.
 */
abstract class ObjectPool(private val owner: PooledObjectFactory) {

    private val used: AtomicBoolean = AtomicBoolean(false)
    private val lazyObject: Lazy<PooledObject> = lazy { createObject() }

    protected abstract fun getName(): String

    /**
     * Reset the owner. Called every time before an object is retrieved.
     */
    protected open fun onReset() {
        owner.reset()
    }

    private fun createObject(): PooledObject {
        val channelName = getName()
        return owner.create(channelName)
    }

    private fun resolve(lazy: Boolean): PooledObject {
        return if (lazy) {
            lazyObject.value // The lazy object will be created here.
        } else {
            createObject()
        }
    }

    /**
     * Retrieve owned object.
     */
    open fun get(): PooledObject {
        onReset()
        // Only the caller that flips the flag gets the shared lazy object. Callers while it is in
        // use each get a new object, and onReset runs in both cases.
        val isFreshObject = used.compareAndSet(false, true)
        return resolve(isFreshObject)
    }

    open fun release(obj: PooledObject) {
        // Reading value creates the shared object if it was never made. Releasing any other object
        // changes nothing.
        val objectsHaveSameReference = (obj === lazyObject.value)
        if (objectsHaveSameReference) {
            // Release object into the Pool.
            used.set(false)
        }
    }
}
