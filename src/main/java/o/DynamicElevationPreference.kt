/*
 * Boolean setting KEY_B_MAP_DYNAMIC_ELEVATION, default false; any change redraws the map through
 * the map holder.
 */
package o

class DynamicElevationPreference(keyId: Int, descriptionId: Int) : BooleanPreferenceBase(keyId, descriptionId, "KEY_B_MAP_DYNAMIC_ELEVATION", false) {

    override fun onPrefChanged() {
        AppContext.mapHolder().redraw()
    }
}
