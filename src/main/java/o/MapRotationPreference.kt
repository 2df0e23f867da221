package o

import com.dradenia.locus.core.R

class MapRotationPreference(
        titleId: Int,
        descId: Int
) : BooleanSettingBase(
        titleId,
        descId,
        "KEY_MAP_ENABLE_ROTATION",
        false
) {

    /** Under the title of the map's rotation. */
    constructor() : this(R.string.rotate_map, R.string._empty)

    override fun onAttached() {
        // Returns early before the app context is ready, because the map view is obtained from it.
        if (!AppContext.isInitialized()) {
            return
        }

        if (getValue()) {
            AppContext.getMapView().getCamera().setRotateMode(MapCamera.RotateMode.AUTO)
        } else {
            AppContext.getMapView().getCamera().setRotateMode(MapCamera.RotateMode.DISABLED)
        }
    }
}

/** Camera of the map the map view shows. */
fun MapControl.getCamera(): MapCamera = MapContent.instance.camera()
