/*
 * Boolean setting KEY_B_MAP_VECTOR_AUTO_LOAD, default true; a change passes the resolved value to
 * the tile cache manager's auto load.
 */
package o

class VectorAutoLoadPreference(keyId: Int,
                               descriptionId: Int) : BooleanPreferenceBase(keyId, descriptionId, "KEY_B_MAP_VECTOR_AUTO_LOAD", true) {

    override fun onPrefChanged() {
        TileCacheManager.instance.setAutoLoad(resolveValue())
    }
}
