package o

/**
 * Function interface, so a lambda can serve as the lifecycle observer.
 */
public fun interface LifecycleEventListener : LifecycleWatcher {
    fun onStateChanged(source: LifecycleHost, event: AppLifecycle.Event)
}
