package o

/**
 * Settings of the map's touch gestures (the map view reads them).
 */
object GestureSettings {

    /**
     * Two and more fingers show the map's multi-touch overlay (simple multi-touch: the value
     * of the settings' mapSimpleMultiTouch, same key).
     */
    val multiTouchOverlay: PrefBoolean get() = PrefsRegistry.mapSimpleMultiTouch

    /** Two fingers do not turn the map. */
    val rotationLocked: BooleanSetting by lazy {
        BooleanSetting(key = "KEY_B_MAP_ROTATION_LOCKED", default = false)
    }
}
