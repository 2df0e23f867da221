package o

import android.content.pm.ApplicationInfo
import android.os.Build

/** Switches of the application's build. */
object AppFlags {

    class Flag(private val check: () -> Boolean) {
        val isEnabled: Boolean get() = check()
    }

    /** On in a debuggable build. */
    @JvmField
    val debug = Flag { (AppContext.get().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 }

    /** Android 7 and later refuse file:// addresses passed to other apps (FileUriExposedException). */
    val fileUriExposedCheck: Boolean
        get() = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N

    /** The GNSS tracker keeps no alarm chain to stay awake (the GPS wake-lock switch is off). */
    val keepAwakeDisabled: Boolean
        get() = !GpsPrefs.wakeLockEnabled.get()

    /** The GNSS tracker warns when its wake-up alarms come late (the GPS wake-lock switch is on). */
    val alarmsEnabled: Boolean
        get() = GpsPrefs.wakeLockEnabled.get()

    /** Alarms may fire while the device idles (AlarmManager.setExactAndAllowWhileIdle, Android 6). */
    val idleAlarms: Boolean
        get() = ApiLevel.isAtLeastM

    /** Foreground services are started by Context.startForegroundService (Android 8). */
    val foregroundService: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** A foreground service may not be started while the app is in the background (Android 12). */
    val restrictedBackground: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
}
