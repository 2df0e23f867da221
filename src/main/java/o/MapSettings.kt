package o

/**
 * Settings of the main map's view (the map view reads them).
 */
object MapSettings {

    /** Step of the map moved by a key press, in dp. */
    val keyScrollStep: KeyScrollStep by lazy { KeyScrollStep() }

    /** Step of the map moved by a key press, in dp (20 unless set). */
    class KeyScrollStep : FloatSettingBase(key = "KEY_F_MAP_KEY_SCROLL_STEP", default = 20f) {

        /** The step set, in dp. */
        fun getFloatValue(): Float = get()
    }
}
