package o

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.CoroutineUtils
import com.dradenia.locus.core.R
import java.util.concurrent.TimeUnit
import app.Logger4

/**
 * Object handling the initial setup of app configuration. All calls that want to read any value from
 * AppConfig object must go through this manager, to ensure that the app configuration was initialized properly.
 */
object ConfigManager {

    /**
     * Enumeration handling currently loaded configuration.
     */
    enum class Status {

        /**
         * No configuration loaded yet.
         */
        EMPTY,

        /**
         * Valid configuration created from cached values loaded from memory. Not necessary most recent.
         */
        ACTIVE_CACHED,

        /**
         * Configuration was successfully downloaded from remote storage and is in current use.
         */
        ACTIVE_FETCH_OK,

        /**
         * Configuration download failed and [ACTIVE_CACHED] configuration (or default) is used.
         */
        ACTIVE_FETCH_FAIL
    }

    /**
     * Current config state holder.
     */
    private var configState: Status = Status.EMPTY

    /**
     * State of the currently loaded configuration.
     */
    fun getState(): Status = configState

    /**
     * Config keys loaded during last activation.
     */
    private var usedKeys: ArrayList<String> = ArrayList()

    /**
     * Current config object. Never return null value.
     */
    private fun getConfig(): AppConfig {
        // Creates the config lazily on first access, so any read (including getString) runs the
        // builder block below. The result is never null.
        return defaultConfig.value
    }

    /**
     * Default / static Application configuration object.
     */
    private val defaultConfig: Lazy<AppConfig> = lazy {
        val config = AppConfig.getInstance()
        val settingsBuilder = ConfigSettings.Builder()

        // flag read through reflection, selects the fetch interval
        val classId = 14 - (KeyEvent.getMaxKeyCode() shr 16)
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val instanceHolder = (HiddenClasses.load(
            classId,
            (packedPositionForChild.compareTo(0L) + 1).toChar(),
            View.resolveSizeAndState(0, 0, 0) + 35
        ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        // Method.invoke wraps exceptions thrown by the target in InvocationTargetException.
        // Rethrowing the cause surfaces the original failure. An exception here escapes the lazy
        // initializer, which is then retried on the next access.
        val provider = try {
            val classId1 = 14 - Drawable.resolveOpacity(0, 0)
            val minVolume = AudioTrack.getMinVolume()
            (HiddenClasses.load(
                classId1,
                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                (ViewConfiguration.getTouchSlop() shr 8) + 35
            ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(instanceHolder)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The boolean from this reflective call picks the fetch interval below. Failures are
        // unwrapped the same way as above.
        val isDebugMode = try {
            (HiddenClasses.load(
                TextUtils.lastIndexOf("", '0') + 13,
                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 53181).toChar(),
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 9
            ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(provider) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // With the flag set, values may be refetched after 60 seconds. Otherwise they are
        // refetched after 86400 seconds (24 hours).
        settingsBuilder.setMinimumFetchIntervalInSeconds(
            if (isDebugMode)
                TimeUnit.MINUTES.toSeconds(1)
            else
                TimeUnit.HOURS.toSeconds(24))
        val settings = settingsBuilder.build()
        config.setConfigSettings(settings)
        // These XML defaults answer reads until a fetched or cached configuration is activated.
        config.setDefaultConfig(R.xml.config_defaults)
        config
    }


    /**
     * Fetch latest configuration values from cloud. Callback is called after value
     * will be downloaded and activated all parts of the application where config is
     * used all has to be updated.
     */
    fun startSetupWithConfig() {
        // The state stays EMPTY until one of the two listeners below completes. Both tasks run
        // asynchronously, and each listener overwrites the state when it finishes.
        configState = Status.EMPTY

        // attach result listener
        getConfig().activate().addOnCompleteListener { task ->
            configState = Status.ACTIVE_CACHED
            // The level is checked first so the message string is only built when debug logging is
            // enabled.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                    "onStart: activate(), res: " + task.result + ", suc: " + task.isSuccessful)
            }
        }

        // fetch latest values in a coroutine
        CoroutineUtils.launch {
            // onConfigLoaded runs after fetchAndActivate whether it succeeds or fails, but never
            // after the plain activate above.
            getConfig().fetchAndActivate().addOnCompleteListener { task ->
                configState = if (task.isSuccessful) {
                    Status.ACTIVE_FETCH_OK
                } else {
                    Status.ACTIVE_FETCH_FAIL
                }
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                        "onStart: fetchAndActivate(), res: " + task.result + ", suc: " + task.isSuccessful
                                + ", ex: " + task.exception)
                }
                // This refreshes usedKeys and the optional dump from whatever values are active at
                // this moment.
                onConfigLoaded()
            }
        }
    }

    /**
     * Main handling where loaded config is set as current.
     */
    private fun onConfigLoaded() {
        // flag read through reflection, enables the config dump
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val classId = 13 - packedPositionForChild.compareTo(0L)
        val classKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
        val packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0)
        val instanceHolder = (HiddenClasses.load(
            classId,
            classKey,
            packedPositionForChild1.compareTo(0L) + 36
        ) as Class<*>).getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        // The flag read here only controls the dump of config entries below. Reflection failures
        // are unwrapped to their cause, as in the default config block.
        val provider = try {
            (HiddenClasses.load(
                KeyEvent.getDeadChar(0, 0) + 14,
                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                (ViewConfiguration.getTouchSlop() shr 8) + 35
            ) as Class<*>).getMethod("RemoteActionCompatParcelizer").invoke(instanceHolder)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val isDebugMode = try {
            val complexToFloat = TypedValue.complexToFloat(0)
            val classId1 = 12 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
            val classKey1 = (53181 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
            val elapsedRealtime = SystemClock.elapsedRealtime()
            (HiddenClasses.load(
                classId1,
                classKey1,
                elapsedRealtime.compareTo(0L) + 8
            ) as Class<*>).getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(provider) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // The header is logged at WARN and each entry at DEBUG, so the entries need the lower
        // level to appear.
        if (isDebugMode) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "onConfigLoaded()")
            }

            // dump config entries
            for (entry in getConfig().getEntry().entries) {
                val entryLogger = LogCategory.default
                if (entryLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(entryLogger, null), "  ${entry.key}: ${entry.value}")
                }
            }
        }

        // make a list of loaded keys
        usedKeys.clear()
        // The list is replaced, not merged, so keys missing from the latest activation are
        // dropped.
        usedKeys.addAll(getConfig().getEntry().keys)
    }

    /**
     * Get string value of the config entry with given key.
     * @param key the key of the config entry
     * @return string value of the entry
     */
    fun getString(key: String): String {
        // This goes through getConfig, so it works before startSetupWithConfig and then returns
        // XML defaults or cached values.
        return getConfig().getString(key)
    }
}
