package app

import common.AppVersion

/**
 * Implementers get AppVersion.currentVersion() unless they override getVersion.
 */
interface VersionProvider {
    fun getVersion() = AppVersion.currentVersion()

    companion object Holder
}
