package o

/**
 * clear, set and remove invoke callback after changing info; reads never do.
 */
class ScreenDebugOverlay<T>(
    private val info: FragmentLifecycleChangeInfo<T>,
    private val callback: () -> Unit,
) {
    fun info(): FragmentLifecycleChangeInfo<T> = info

    fun size(): Int = info.size()

    fun clear() {
        info.clear()
        callback.invoke()
    }

    fun get(i: Int): T = info.elements()[i]

    fun set(i: Int, value: T) {
        info[i] = value
        callback.invoke()
    }

    fun remove(i: Int): T {
        val oldValue = info.remove(i)
        callback.invoke()
        return oldValue
    }

    fun list(): List<T> = info.items()
}
