/*
 * Shares platform window-layout updates among many callbacks, keyed by Context. Each Context gets
 * one ContextReceiver, which converts every WindowLayoutInfo to a LayoutState, caches it and hands
 * it to all of that Context's callbacks. The first callback for a Context registers the receiver
 * with the window layout component. On extension versions 2 and up this uses a Consumer, and below
 * that it uses a ListenerBridge handle for Activity contexts only. Removing the last callback
 * undoes that registration. All four maps are guarded by the one backend lock.
 */
package app

import android.app.Activity
import android.content.Context
import androidx.window.extensions.core.util.function.Consumer
import androidx.window.extensions.layout.WindowLayoutComponent
import androidx.window.extensions.layout.WindowLayoutInfo
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock

class ExtensionLayoutBackend(private val windowLayoutComponent: WindowLayoutComponent, private val session: ListenerBridge) : LayoutBackend {
    private val lock: ReentrantLock = ReentrantLock()
    private val contextToReceiver: MutableMap<Context, ContextReceiver> = LinkedHashMap()
    /**
     * Maps each callback to the Context it was added with, so removeListener can find the receiver
     * without being given the Context.
     */
    private val scrimToContext: MutableMap<Callback<LayoutState>, Context> = LinkedHashMap()
    /**
     * Filled only on extension versions below 2 and only for Activity contexts.
     */
    private val receiverToHandle: MutableMap<ContextReceiver, ListenerBridge.Handle> = LinkedHashMap()
    /**
     * Filled only on extension versions 2 and up. It keeps the exact Consumer instance so the same
     * one can be unregistered later.
     */
    private val receiverToConsumer: MutableMap<ContextReceiver, Consumer<WindowLayoutInfo>> = LinkedHashMap()

    /**
     * Has its own lock, separate from the backend's, because platform updates reach write outside
     * the backend lock.
     */
    internal class ContextReceiver(private val context: Context) : Callback<WindowLayoutInfo> {
        private val listeners: MutableSet<Callback<LayoutState>>
        private val lock: ReentrantLock
        private var latest: LayoutState? = null

        init {
            this.lock = ReentrantLock()
            this.listeners = LinkedHashSet()
        }

        override fun accept(windowLayoutInfo: WindowLayoutInfo) {
            write(windowLayoutInfo)
        }

        fun write(info: WindowLayoutInfo) {
            lock.lock()
            try {
                // The conversion uses this receiver's Context. Listeners are then called on the
                // writing thread while the receiver lock is held.
                val state = LayoutInfoAdapter.transform(this.context, info)
                latest = state
                for (listener in listeners) {
                    listener.accept(state)
                }
            } finally {
                lock.unlock()
            }
        }

        fun addListener(scrim: Callback<LayoutState>) {
            lock.lock()
            try {
                // A new listener gets the last known state right away.
                val current = latest
                if (current != null) {
                    scrim.accept(current)
                }
                listeners.add(scrim)
            } finally {
                lock.unlock()
            }
        }

        fun removeListener(scrim: Callback<LayoutState>) {
            lock.lock()
            try {
                listeners.remove(scrim)
            } finally {
                lock.unlock()
            }
        }

        fun isEmpty(): Boolean {
            return listeners.isEmpty()
        }
    }

    override fun addListener(context: Context, executor: Executor, scrim: Callback<LayoutState>) {
        // We need to ensure that the `addListener` call is thread-safe.
        this.lock.lock()
        try {
            // A Context that already has a receiver only gains a listener; no second platform
            // registration is made.
            val existingReceiver = this.contextToReceiver.get(context)
            if (existingReceiver != null) {
                // If the receiver has already seen a layout, the new callback gets it right away.
                existingReceiver.addListener(scrim)
                this.scrimToContext.put(
                    scrim,
                    context
                )
                return
            }

            // If there is no existing [ContextReceiver] we can make a new one and register it.
            val contextReceiver = ContextReceiver(context)
            this.contextToReceiver.put(context, contextReceiver)
            this.scrimToContext.put(
                scrim,
                context
            )
            // The receiver is new, so nothing is cached and this call delivers nothing until the
            // first write.
            contextReceiver.addListener(scrim)

            // There was no pre-existing [ContextReceiver] for this [Context]
            if (ExtensionsVersion.extensionVersion() >= 2) {
                // Register the new Context with the vendor implementation.
                val consumer =
                    Consumer<WindowLayoutInfo> { windowLayoutInfo ->
                        contextReceiver.write(windowLayoutInfo)
                    }
                receiverToConsumer.put(contextReceiver, consumer)
                windowLayoutComponent.addWindowLayoutInfoListener(context, consumer)
            } else {
                // Register the new Context with the OEM implementation through the listener bridge
                val consumer =
                    LayoutInfoForwarder(
                        contextReceiver
                    )
                // On older versions only an Activity is registered, through a bridge handle that
                // names the component's add and remove methods.
                if (context is Activity) {
                    val handle =
                        session.createHandle(
                            windowLayoutComponent,
                            WindowLayoutInfo::class,
                            "addWindowLayoutInfoListener",
                            "removeWindowLayoutInfoListener",
                            context,
                            consumer
                        )

                    this.receiverToHandle.put(
                        contextReceiver,
                        handle
                    )
                } else {
                    // If there is no Activity, report an empty WindowLayoutInfo
                    contextReceiver.write(WindowLayoutInfo(emptyList()))
                }
            }
        } finally {
            this.lock.unlock()
        }
    }

    override fun removeListener(scrim: Callback<LayoutState>) {
        // We need to ensure that the `removeListener` call is thread-safe.
        this.lock.lock()
        try {
            // A callback that was never added, or was already removed, returns here with no
            // effect.
            val oldContext = this.scrimToContext.get(scrim)
            if (oldContext == null) {
                // There is no relationship between the consumer and Context
                return
            }
            val oldReceiver = this.contextToReceiver.get(oldContext)
            if (oldReceiver == null) {
                // There is no relationship between the consumer and Receiver
                return
            }
            oldReceiver.removeListener(scrim)
            this.scrimToContext.remove(scrim)
            // Once the last callback is gone, the receiver is dropped. A later addListener for the
            // same Context builds a new receiver and registers it again.
            val noContextListeners = oldReceiver.isEmpty()
            if (noContextListeners) {
                this.contextToReceiver.remove(oldContext)
                // The same version check as in addListener picks the teardown. A non-Activity
                // Context on an older version has no handle, so remove returns null and nothing is
                // closed.
                if (ExtensionsVersion.extensionVersion() < 2) {
                    val handle =
                        this.receiverToHandle.remove(oldReceiver)
                    handle?.close()
                } else {
                    val consumer = this.receiverToConsumer.remove(oldReceiver)
                    if (consumer != null) {
                        // Unregister the Context from the vendor implementation.
                        this.windowLayoutComponent.removeWindowLayoutInfoListener(consumer)
                    }
                }
            }
        } finally {
            this.lock.unlock()
        }
    }
}
