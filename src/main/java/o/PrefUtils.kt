package o

/**
 * Helpers of the settings screens.
 */
object PrefUtils {

    /** Show the page [host] in [activity], under the tag [key]. */
    fun showHost(host: SettingsPage<*>, activity: BaseActivity, key: String) {
        host.show(activity.supportFragmentManager, key)
    }
}
