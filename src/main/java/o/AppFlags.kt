package o

import android.content.pm.ApplicationInfo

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
}
