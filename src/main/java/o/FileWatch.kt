package o

import android.os.FileObserver
import java.io.File

/**
 * Tells listeners when a watched file is written, moved in or deleted. One observer on a file's
 * folder serves every watched file of that folder.
 */
object FileWatch {

    interface Listener {
        /** Events (FileObserver masks) the listener wants. */
        fun tags(): IntArray

        fun onTag(file: File, event: Int)
    }

    private val observers = HashMap<File, FolderObserver>()

    /** Events of a file's content: written, moved in or deleted. */
    fun tags(): IntArray = intArrayOf(FileObserver.CLOSE_WRITE, FileObserver.MOVED_TO, FileObserver.DELETE)

    fun attach(file: File, listener: Listener) {
        val folder = file.absoluteFile.parentFile ?: return
        synchronized(observers) {
            val observer = observers.getOrPut(folder) { FolderObserver(folder) }
            observer.add(file.absoluteFile, listener)
        }
    }

    fun detach(file: File, listener: Listener) {
        val folder = file.absoluteFile.parentFile ?: return
        synchronized(observers) {
            val observer = observers[folder] ?: return
            if (observer.remove(file.absoluteFile, listener)) {
                observers.remove(folder)
            }
        }
    }

    @Suppress("DEPRECATION")
    private class FolderObserver(val folder: File) : FileObserver(folder.absolutePath) {

        private val listeners = ArrayList<Pair<File, Listener>>()

        fun add(file: File, listener: Listener) {
            synchronized(listeners) {
                listeners.removeAll { it.first == file && it.second === listener }
                listeners.add(Pair(file, listener))
                if (listeners.size == 1) startWatching()
            }
        }

        /** @return true when no listener is left and the folder is no longer watched */
        fun remove(file: File, listener: Listener): Boolean {
            synchronized(listeners) {
                listeners.removeAll { it.first == file && it.second === listener }
                if (listeners.isEmpty()) {
                    stopWatching()
                    return true
                }
                return false
            }
        }

        override fun onEvent(event: Int, path: String?) {
            if (path == null) return
            val type = event and ALL_EVENTS
            val file = File(folder, path)
            val targets = synchronized(listeners) { listeners.filter { it.first == file } }
            for ((target, listener) in targets) {
                if (listener.tags().contains(type)) {
                    listener.onTag(target, type)
                }
            }
        }
    }
}
