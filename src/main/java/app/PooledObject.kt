package app

/**
 * An object that an [ObjectPool] hands out and takes back.
 */
interface PooledObject
