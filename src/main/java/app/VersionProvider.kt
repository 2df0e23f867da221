package app

/**
 * Implementers get Version.current() unless they override getVersion.
 */
interface VersionProvider {
    fun getVersion() = Version.current()

    companion object Holder
}
