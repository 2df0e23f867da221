/*
 * Single callback that ListenerRegistry.notifyListeners invokes on each registered listener.
 */
package o

interface RegistryListener {
    fun onChanged()
}
