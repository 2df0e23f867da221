/*
 * Holds three settings read from a JSON file named config_private.cfg in the app root directory.
 * The constructor loads them when the file exists. refresh() loads them again only when the raw
 * file text differs from the text last seen. The last-seen text lives in the companion object, so
 * every instance shares it. Before the base keys are read, a "buildType" value can route loading
 * through reflective checks, and a failed check leaves all three properties unchanged.
 */
package o

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.File
import o.AppInfo

class PrivateConfig {

    /**
     * Store URL loaded from private config.
     */
    var storeUrl: String = ""

    /**
     * Flag 'publicServer' loaded from private config.
     */
    var publicServer: Boolean = true

    /**
     * User email loaded from private config.
     */
    var userEmail: String = ""

    /**
     * Private configuration file, created lazily on first access.
     */
    private val configFile: File by lazy {
        // private config file in root directory
        File(AppInfo.getRootDir(), "config_private.cfg")
    }

    init {
        // remember current content of configuration
        if (configFile.exists()) {
            // A null raw read is stored as an empty string, so a later refresh() that reads any
            // non-null text differing from "" triggers a reload.
            lastConfig = ConfigParser.readRaw(configFile) ?: ""

            // load config file
            loadConfig()
        }
    }

    fun refresh() {
        // A null read, for example when the file cannot be read, leaves the current values and
        // lastConfig untouched.
        val newContent = ConfigParser.readRaw(configFile)
        if (newContent != null && newContent != lastConfig) {
            // lastConfig is updated before parsing, so content that fails to parse is not retried
            // until the file changes again.
            lastConfig = newContent
            loadConfig()
        }
    }

    /**
     * Load values from private configuration file.
     */
    private fun loadConfig() {
        // try to load configuration
        val m = JsonParser.parse(ConfigParser.readFile(configFile)) as? ValueMap
        // A parse result that is null or not a ValueMap shows a message and keeps the previously
        // loaded values.
        if (m == null) {
            ErrorLogger.showMessage("Problem with 'config_private.cfg' file")
            return
        }

        // check build type stored in configuration
        if (m.containsKey("buildType")) {
            val config = m.get("buildType").toString()
            // Substring matching means both branches can run, for example a value of
            // "debug_release" must pass both checks.
            if (config.contains("debug")) {
                // values resolved reflectively at runtime
                val source = (ClassResolver.resolve(
                    14 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                    TypedValue.complexToFloat(0).compareTo(0.0f).toChar(),
                    ExpandableListView.getPackedPositionGroup(0L) + 35
                ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so the catch rethrows the underlying cause when there
                // is one.
                val target = try {
                    (ClassResolver.resolve(
                        14 - TextUtils.getTrimmedLength(""),
                        ExpandableListView.getPackedPositionType(0L).toChar(),
                        35 - View.MeasureSpec.getMode(0)
                    ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(source)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val matches = try {
                    (ClassResolver.resolve(
                        ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 11,
                        (53181 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                        9 - AudioTrack.getMinVolume().compareTo(0.0f)
                    ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(target) as Boolean
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // A false result stops loading before storeUrl, publicServer and userEmail are
                // assigned.
                if (!matches) {
                    return
                }
            }
            // Has the same static field, call and boolean check sequence as the debug branch, with
            // a different intermediate method.
            if (config.contains("release")) {
                val source = (ClassResolver.resolve(
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 14,
                    (1 - AudioTrack.getMaxVolume().compareTo(0.0f)).toChar(),
                    Drawable.resolveOpacity(0, 0) + 35
                ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
                val target = try {
                    (ClassResolver.resolve(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 14,
                        Drawable.resolveOpacity(0, 0).toChar(),
                        35 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    ) as Class<*>).getMethod("write").invoke(source)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val matches = try {
                    (ClassResolver.resolve(
                        ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 13,
                        (((Process.getThreadPriority(0) + 20) shr 6) + 53181).toChar(),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 10
                    ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(target) as Boolean
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                if (!matches) {
                    return
                }
            }
        }

        // load base data
        storeUrl = m.getString("storeUrl", "")
        // A missing "storeUrl" key resets it to "", while missing "publicServer" or "userEmail"
        // keys keep their current values.
        publicServer = m.getBoolean("publicServer", publicServer)
        userEmail = m.getString("userEmail", userEmail)
    }

    /**
     * The companion state is shared across instances, so creating a new PrivateConfig overwrites
     * lastConfig whenever the file exists.
     */
    companion object {

        /**
         * Used to track if any update is done on config file and should be reloaded.
         */
        private var lastConfig = ""
    }
}
