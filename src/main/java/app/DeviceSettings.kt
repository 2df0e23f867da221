package app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import o.ApiLevel
import o.AppContext
import o.DebugLog

object DeviceSettings {

    /**
     * Returns `true` if transition animations are enabled in settings (or the value can't be read).
     */
    fun isTransitionAnimationEnabled(context: Context): Boolean {
        // If the setting can't be read, animations are assumed to be on.
        return try {
            Settings.Global.getFloat(
                context.contentResolver,
                "transition_animation_scale"
            ) != 0.0f
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Returns `true` if power save mode is on. Should be asked just anywhere.
     */
    val isPowerSaveMode: Boolean
        get() = (AppContext.context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode

    /**
     * Returns `true` if the app is still subject to battery optimizations.
     */
    val isBatteryOptimizationActive: Boolean
        get() = if (ApiLevel.isAtLeastM) (AppContext.context.let {
            (it.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .isIgnoringBatteryOptimizations(it.packageName)
        }).not() else false

    /**
     * Check if `Location Accuracy` settings are set to `High Accuracy`.
     * @param context current context
     * @return `true` if GPS is set to High Accuracy
     */
    fun isGpsHighAccuracy(context: Context): Boolean {
        return try {
            // Only battery saving and off count as not high accuracy. Every other mode returns
            // true, as does a missing setting.
            when (Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)) {
                Settings.Secure.LOCATION_MODE_BATTERY_SAVING,
                Settings.Secure.LOCATION_MODE_OFF -> false
                else -> true
            }
        } catch (e: Settings.SettingNotFoundException) {
            DebugLog.log("testGpsHighAccuracyEnabled($context), settings not found")
            true
        }
    }

    /**
     * Returns `true` when Activity must be destroyed as soon as user leaves that activity.
     */
    fun isAlwaysFinishActivities(context: Context): Boolean {
        return try {
            // The global key is read through Settings.System. A missing value defaults to 0 and
            // gives false.
            Settings.System.getInt(
                context.contentResolver,
                Settings.Global.ALWAYS_FINISH_ACTIVITIES,
                0
            ) == 1
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns `true` if haptic feedback is enabled in system settings.
     */
    fun isHapticFeedbackEnabled(context: Context): Boolean {
        return try {
            // A missing value defaults to 0 and gives false. Only an exception gives true.
            Settings.System.getInt(context.contentResolver,
                Settings.System.HAPTIC_FEEDBACK_ENABLED,
                0
            ) != 0
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Checks if Android M+ can write settings.
     *
     * @param context current Context instance
     * @return true if it can edit preferences
     */
    fun canWriteSettings(context: Context): Boolean {
        // is it necessary to grant permission?
        // check if Android M or higher
        if (ApiLevel.isAtLeastM) {
            // Without the permission, the system screen for this package opens when an activity is
            // available. False is returned either way, so callers must check again later.
            if (!Settings.System.canWrite(context)) {
                // open dialog window
                AppContext.currentActivity()?.also { activity ->
                    val settings =
                        Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    settings.data = Uri.parse("package:" + context.packageName)
                    activity.startActivity(settings)
                }
                return false
            }
        }
        // Below Android M no grant is needed, so this returns true.
        return true
    }
}
