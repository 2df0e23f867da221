package o

/**
 * Settings of the units values are shown in.
 */
object UnitPrefs {

    /** Distances and altitudes in the units of the device's system instead of the app's own. */
    object rbgDistanceUnitsUseSystem {
        val value: Boolean
            get() = AppSettings.get("KEY_B_UNITS_USE_SYSTEM", false)
    }
}
