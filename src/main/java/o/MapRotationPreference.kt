package o

class MapRotationPreference(
        titleId: Int,
        descId: Int
) : BooleanSettingBase(
        titleId,
        descId,
        "KEY_MAP_ENABLE_ROTATION",
        false
) {

    override fun onAttached() {
        // Returns early before the app context is ready, because the map view is obtained from it.
        if (!AppContext.isInitialized()) {
            return
        }

        if (getValue()) {
            AppContext.getMapView().getCamera().setRotationMode(MapCamera.RotationMode.AUTO)
        } else {
            AppContext.getMapView().getCamera().setRotationMode(MapCamera.RotationMode.DISABLED)
        }
    }
}
