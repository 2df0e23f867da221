/*
 * Boolean setting KEY_B_MAP_SHOW_VIEW, default false; a change clears the map holder's cache.
 */
package o

class ShowViewPreference(keyId: Int, descriptionId: Int) : BooleanPreferenceBase(keyId, descriptionId, "KEY_B_MAP_SHOW_VIEW", false) {

    override fun onPrefChanged() {
        // clear current cache
        AppContext.mapHolder().clearCache()
    }
}
