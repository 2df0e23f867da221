package o

/**
 * Tells the registered listeners that the list of projects or one of its projects changed (a
 * project was created, renamed or deleted).
 */
class ProjectsNotifier private constructor() {

    /** Listener of changes of the projects. */
    fun interface Listener {
        fun onProjectsChanged()
    }

    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener)
            }
        }
    }

    fun removeListener(listener: Listener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /** Calls every registered listener. */
    fun notifyChanged() {
        val copy = synchronized(listeners) { ArrayList(listeners) }
        for (listener in copy) {
            listener.onProjectsChanged()
        }
    }

    companion object {

        private val instance = ProjectsNotifier()

        fun getInstance(): ProjectsNotifier = instance
    }
}
