package o

/**
 * Switch for the sensors orientation compatibility mode.
 */
class PreferenceColorItem(title: Int, summary: Int) : SwitchPreference(
        title,
        summary,
        "PREF_SENSORS_ORIENT_COMPAT_MODE",
        false) {

    /**
     * Any toggle, on or off, reinitializes orientation sensor handling.
     */
    override fun onChanged() {
        SensorOrientation.getInstance().manageSensors()
    }
}
