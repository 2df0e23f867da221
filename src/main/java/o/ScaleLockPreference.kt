/*
 * Boolean setting KEY_MAP_ENABLE_SCALE_LOCK, default false; a change passes the resolved value to
 * the map camera's scale lock.
 */
package o

class ScaleLockPreference(keyId: Int, descriptionId: Int) : BooleanPreferenceBase(keyId, descriptionId, "KEY_MAP_ENABLE_SCALE_LOCK", false) {

    override fun onPrefChanged() {
        // update scale lock
        AppContext.mapHolder().camera().setScaleLocked(resolveValue())
    }
}
