package o

/**
 * Object which provides its [Version].
 */
interface Versioned {
    /**
     * Defaults to Version.current(). Implementers override it to report a different version.
     */
    fun getVersion(): Version =
            Version.current()
}
