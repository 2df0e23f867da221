/*
 * Boolean setting KEY_B_MAP_SHOW_TIME_RINGS, default false; any change redraws the map through the
 * map holder.
 */
package o

class ShowTimeRingsPreference(keyId: Int,
                              descriptionId: Int) : BooleanPreferenceBase(keyId, descriptionId, "KEY_B_MAP_SHOW_TIME_RINGS", false) {

    override fun onPrefChanged() {
        AppContext.mapHolder().redraw()
    }
}
