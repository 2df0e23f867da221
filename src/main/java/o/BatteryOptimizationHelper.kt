/*
 * Opens a power-related system settings screen, trying the battery-optimization exemption screen
 * first, then the battery saver screen, then the general settings screen. Each of the first two
 * openers runs only when the platform supports it and an activity resolves its action, unless
 * `force` is set, and returns whether it launched. Every launch adds FLAG_ACTIVITY_NEW_TASK, so a
 * non-activity context can start it.
 */
package o

import android.content.Context
import android.content.Intent

object BatteryOptimizationHelper {

    fun openPowerSettings(context: Context) {
        // The `||` short-circuits, so the battery saver screen is tried only when the exemption
        // screen was not launched.
        if (requestIgnoreOptimization(context) || openBatterySaverSettings(context)) {
            return
        }
        context.startActivity(
            Intent(android.provider.Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun requestIgnoreOptimization(context: Context, force: Boolean = false): Boolean {
        if (force ||
            (PlatformCheck.supportsBatteryOptimization() && IntentResolver.canResolve(context, android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
        ) {
            // Any hold kept by the screen controller is released before the settings screen opens.
            if (DeviceScreenController.getInstance().isHeld()) {
                DeviceScreenController.getInstance().release()
            }
            val intent = Intent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            // Assigning `flags` replaces all earlier flags on the intent rather than adding to
            // them.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
            return true
        }
        return false
    }

    private const val ACTION_BATTERY_SAVER_SETTINGS: String = "android.settings.BATTERY_SAVER_SETTINGS"

    fun openBatterySaverSettings(context: Context, force: Boolean = false): Boolean {
        if (force ||
            (PlatformCheck.supportsPowerSaver() && IntentResolver.canResolve(context, ACTION_BATTERY_SAVER_SETTINGS))
        ) {
            context.startActivity(
                Intent(ACTION_BATTERY_SAVER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            return true
        }
        return false
    }
}
