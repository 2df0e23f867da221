package o

import common.AppVersion

/**
 * The map application as its library layers see it: the version type (flavour) it runs as.
 */
object MapApplication {

    /**
     * Version type of the running application, determined by [AppVersion].
     */
    @JvmStatic
    fun getGlobalType(): AppVersion = AppVersion.currentVersion()
}
