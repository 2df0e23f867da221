/*
 * Reports the Window Extensions vendor API level, or 0 when the extensions classes are missing or
 * the provider throws UnsupportedOperationException.
 */
package app

import androidx.window.extensions.WindowExtensionsProvider

public object WindowExtensionsLevel {
    private val TAG: String? = WindowExtensionsLevel::class.simpleName

    /**
     * Returns the vendor api level if Window Extensions are available, otherwise 0.
     */
    public fun vendorApiLevel(): Int {
        // NoClassDefFoundError arises when the androidx.window.extensions classes are absent at
        // runtime on the device.
        return try {
            val windowExtensions = WindowExtensionsProvider.getWindowExtensions()
            windowExtensions.vendorApiLevel
        } catch (ignored: NoClassDefFoundError) {
            BuildSettings.loggingMode()
            LoggingMode.LOG
            0
        } catch (ignored: UnsupportedOperationException) {
            BuildSettings.loggingMode()
            LoggingMode.LOG
            0
        }
    }
}
