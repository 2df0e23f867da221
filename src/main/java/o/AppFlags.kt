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
}
