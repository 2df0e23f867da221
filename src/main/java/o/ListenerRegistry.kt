/*
 * Keeps an ordered list of RegistryListener callbacks and calls each one on notifyListeners.
 */
package o

class ListenerRegistry {
    private val listeners = mutableListOf<RegistryListener>()

    fun add(listener: RegistryListener) {
        listeners.add(listener)
    }

    fun remove(listener: RegistryListener) {
        listeners.remove(listener)
    }

    fun notifyListeners() {
        // Listeners are called newest first, and a listener that removes itself in onChanged does
        // not make the loop skip another.
        for (i in listeners.lastIndex downTo 0) {
            listeners[i].onChanged()
        }
    }

    companion object {
        /** The app's registry, where [FileResolver] registers its listener. */
        @JvmStatic
        val instance = ListenerRegistry()
    }
}
