/*
 * Boolean setting KEY_B_MAP_SHOW_MAGNIFIER, default false; a change clears the map holder's cache
 * rather than only redrawing.
 */
package o

class ShowMagnifierPreference(keyId: Int,
                              descriptionId: Int) : BooleanPreferenceBase(keyId, descriptionId, "KEY_B_MAP_SHOW_MAGNIFIER", false) {

    override fun onPrefChanged() {
        // clear current cache
        AppContext.mapHolder().clearCache()
    }
}
