/*
 * A functional lifecycle observer, so a lambda can receive each event together with its owner.
 */
package o

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

public fun interface LifecycleEventListener : LifecycleObserver {
    fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event)
}
