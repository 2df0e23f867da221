package o

/**
 * Events about the memory the app may use.
 */
class MemoryEvents {

    /**
     * Posted when the system asks the app to release memory ([level] as given to onTrimMemory).
     */
    class MemoryEvent(val level: Int)
}
