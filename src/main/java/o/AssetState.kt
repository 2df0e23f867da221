package o

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * State of the data installed from the app's assets: they are installed again after the app
 * was updated (another version than the one that installed them).
 */
object AssetState {

    private const val PREFS = "asset_state"
    private const val KEY_VERSION = "installed_version"

    /** True when the assets were installed by another version of the app than this one. */
    @JvmStatic
    fun isReinstallRequired(): Boolean =
        prefs().getLong(KEY_VERSION, -1L) != currentVersion()

    /** Remember that this version of the app installed the assets. */
    @JvmStatic
    fun markInstalled() {
        prefs().edit().putLong(KEY_VERSION, currentVersion()).apply()
    }

    private fun prefs() = AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun currentVersion(): Long {
        val context = AppContext.get()
        return try {
            PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(context.packageName, 0))
        } catch (e: Exception) {
            0L
        }
    }
}
