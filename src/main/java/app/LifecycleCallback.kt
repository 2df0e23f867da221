package app

/**
 * Told when its owner starts, stops and is destroyed.
 */
interface LifecycleCallback {
    fun onStart()

    fun onStop()

    fun onDestroy()
}
