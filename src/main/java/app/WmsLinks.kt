package app

import o.AppContext
import o.ErrorLogger

/**
 * Address of a WMS service in a "locus-wms://" link that carries a full address.
 */
object WmsUrlParser {

    fun parse(link: String): String = link.substring(link.indexOf("://http") + 3)
}

/**
 * Adding a WMS map. The WMS engine is not in this build: the user is told it can't be added.
 */
object WmsMapInstaller {

    fun install(activity: Any?, url: String) {
        Logger4.w("WmsMapInstaller", "install($url), no WMS engine")
        ErrorLogger.show("WMS: $url", ErrorLogger.Duration.MEDIUM)
    }
}

/**
 * Runs work off the main thread.
 */
object BackgroundExecutor {

    fun execute(owner: Any?, block: () -> Unit) {
        Thread { block() }.start()
    }
}
