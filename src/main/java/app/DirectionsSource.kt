package app
import o.AppSettings

import o.BaseActivity

import android.app.Activity
import com.dradenia.android.library.core.utils.data.UtilsJsonK
import com.dradenia.locus.core.R
import com.dradenia.locus.data.directions.sources.ComputeType
import com.squareup.moshi.Types
import o.LogCategory
import o.LogFormatter
import o.LogLevel

abstract class DirectionsSource {

    // list of all related children
    private var childList: List<ChildItem>? = null

    // source ID
    private var sourceId: Int = 0

    /**
     * @return list of related children
     */
    open fun children(): List<ChildItem>? {
        return childList
    }

    open fun canRestart(activity: Activity, refresh: Boolean): Boolean {
        return true
    }

    open fun cacheVersion(): Int {
        return 0
    }

    /**
     * Find suitable [ComputeType] level of accuracy for route computation.
     * @param typesId   level of desired accuracy
     * @return found [ComputeType] level of accuracy
     */
    fun findComputeType(typesId: Int): ComputeType {
        val found = computeTypes().find { it.id == typesId }
        // This throws IllegalArgumentException when the ID matches neither a default nor a custom
        // type.
        require(found != null) { "'ComputeType' with ID '" + typesId + "' does no exists in " +
                source().service().name() }
        return found
    }

    abstract fun source(): SourceDefinition

    abstract fun fallbackSource(): SourceDefinition

    /**
     * @return default [ComputeType] levels of accuracy
     */
    abstract fun defaultComputeTypes(): Array<ComputeType>

    /**
     * @return true if custom [ComputeType] levels saved in settings are used
     */
    open fun isCacheEnabled(): Boolean {
        return false
    }

    /**
     * @return get list of computeTypes available for source
     */
    fun computeTypes(): Array<ComputeType> {
        // Defaults come first, so findComputeType returns a default type over a custom one with
        // the same ID.
        val ret = mutableListOf<ComputeType>()
        // list of default computeTypes first
        ret.addAll(defaultComputeTypes())

        // list of custom computeTypes - on second place
        ret.addAll(customComputeTypes())

        return ret.toTypedArray()
    }

    /**
     * Get settings key.
     */
    private fun cacheKey(): String {
        // The key is per source ID, so sources sharing the default ID 0 share one stored list.
        return "KEY_S_DIRECTIONS_SOURCE_" + sourceId + "_CUSTOM_COMPUTE_TYPES_V4"
    }

    /**
     * Get list of custom [ComputeType] levels of accuracy
     * for route computation.
     * @return custom [ComputeType] levels of accuracy
     */
    protected fun customComputeTypes(): List<ComputeType> {
        // try to load from cache saved values
        val ret: List<ComputeType>? = AppSettings.getInstance().getValue(cacheKey(), "").let {
            // log if required
            val logger = LogCategory.default
            // The level check avoids building the log message when debug output is off.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "getComputeTypesCustom()," +
                        " loaded: " + it)
            }

            // ignore cache if not enabled or is empty
            val workVal = if (!isCacheEnabled()) null else it
            // When the cache is disabled, a stored value is ignored, though it was still logged
            // above.
            if (workVal == null || workVal.isBlank()) {
                null
            } else try {
                UtilsJsonK.buildMoshi()
                    .adapter<List<ComputeType>>(
                        Types.newParameterizedType(List::class.java, ComputeType::class.java))
                    .fromJson(workVal)
            } catch (e: Exception) {
                // Unparsable JSON is logged as a warning and treated as having no custom types.
                val warnLogger = LogCategory.default
                if (warnLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(e, LogFormatter.format(warnLogger, null), "fromJsonList($workVal)")
                }
                null
            }
        }

        // check custom computeTypes (use default it's empty)
        return ret ?: emptyList()
    }

    /**
     * Show settings for current source. Based on [hasNoSettings] call
     * either [Callback.showNoSettings] or [showSettingsDefault].
     *
     * @param callback callback to handle settings for this source
     */
    fun showSettings(callback: Callback) {

        if (hasNoSettings()) {
            callback.showNoSettings()
        } else {
            // Both entry points check hasNoSettings, so overrides of showSettingsDefault keep this
            // rule only if they check it too.
            showSettingsDefault(callback)
        }
    }

    /**
     * Default handling of settings for this source.
     * @param callback callback to handle settings for this source
     */
    protected open fun showSettingsDefault(callback: Callback) {
        if (hasNoSettings()) {
            callback.showNoSettings()
        } else {
            callback.showText("")
        }
    }

    /**
     * Show info, that source has no settings.
     */
    open fun showSettingsInfo(context: BaseActivity) {
        InfoMessage(context, InfoMessage.Type.INFO)
            .text(getString(R.string.service_X_has_no_settings, source().service().name()))
            .show()
    }

    /**
     * Check if current source has no settings to show.
     */
    protected open fun hasNoSettings(): Boolean {
        return true
    }

    interface Listener

    /**
     * Interface to handle generated settings for current directions source.
     */
    interface Callback {

        /**
         * Show given text.
         */
        fun showText(source: CharSequence)

        /**
         * Called when current source has no settings.
         */
        fun showNoSettings()
    }

}
