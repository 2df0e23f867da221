/*
 * Builds the boolean setting for automatic map zoom lock, with its default taken from Dimensions.
 * Invoke lets the object act as a factory, and each call returns a new instance.
 */
package o

import com.dradenia.locus.core.R

/**
 * Provider for setting of automatic map zoom lock.
 * @see com.dradenia.locus.core.R.string.pref_map_zoom_lock_automatic
 */
object MapZoomLockAutomaticProvider : Function0<BooleanSetting> {
    override fun invoke() = create()

    fun create(): BooleanSetting {
        return BooleanSetting(
            titleRes = R.string.pref_map_zoom_lock_automatic,
            descRes = R.string.pref_map_zoom_lock_automatic_desc,
            key = "KEY_B_MAP_ZOOM_LOCK_AUTOMATIC",
            default = Dimensions.mapZoomLockAutomaticDefault
        )
    }
}
