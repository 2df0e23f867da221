/*
 * Boolean setting KEY_B_MAP_ENABLE_POI_GROUPING, default false; a change copies the value into the
 * app settings first, so the redraw that follows runs with the new value.
 */
package o

class PoiGroupingPreference(keyId: Int, descriptionId: Int) : BooleanPreferenceBase(keyId, descriptionId, "KEY_B_MAP_ENABLE_POI_GROUPING", false) {

    override fun onPrefChanged() {
        AppContext.settings().setPoiGroupingEnabled(resolveValue())

        // propagate new settings
        AppContext.mapHolder().redraw()
    }
}
