/*
 * Supplies the service notification's launcher icon, a notification text built from a string
 * resource filled in with the app name, and a keep-alive time read from an integer resource.
 */
package core
import o.ResourceUtils
import o.AppInfo

import com.dradenia.locus.core.R

/**
 * Configuration of the background service worker.
 */
object AppServiceConfig : ServiceConfig() {

    override fun getNotificationIcon(): Int {
        return R.drawable.ic_launcher_base
    }

    override fun getNotificationText(): CharSequence {
        return ResourceUtils.getString(
            R.string.pref_run_as_service,
            AppInfo.appName()
        )
    }

    override fun getKeepAliveTime(): Int {
        return ResourceUtils.getInteger(R.integer.service_worker_keep_alive)
    }
}
