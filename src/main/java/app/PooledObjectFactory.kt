package app

/**
 * Makes the objects of an [ObjectPool], one by the pool's name, and resets what it shares before
 * each [ObjectPool.get].
 */
interface PooledObjectFactory {
    fun create(name: String): PooledObject

    fun reset()
}
