package app

import android.content.Context
import android.content.res.Configuration

/**
 * Properties of the device the application runs on.
 */
object DeviceInfo {

    /** `true` if the device has a tablet-sized screen (smallest width 600dp and more). */
    @JvmStatic
    var isTablet: Boolean = false
        private set

    /**
     * Read the properties from the configuration of the given context.
     */
    @JvmStatic
    fun init(context: Context) {
        val config: Configuration = context.resources.configuration
        isTablet = config.smallestScreenWidthDp >= 600
    }
}
