package o

import com.dradenia.locus.core.R

/**
 * Provider for setting that remembers last state of the map zoom lock.
 * @see com.dradenia.locus.core.R.string.pref_map_zoom_lock_remember_last_state
 */
object MapZoomLockRememberProvider : Function0<BooleanSetting> {
    override fun invoke() = create()

    /**
     * Returns a new instance on each call; the default comes from Dimensions, so it is not fixed
     * here.
     */
    fun create(): BooleanSetting {
        return BooleanSetting(
            titleRes = R.string.pref_map_zoom_lock_remember_last_state,
            descRes = R.string.pref_map_zoom_lock_remember_last_state_desc,
            key = "KEY_B_MAP_ZOOM_LOCK_REMEMBER_LAST_STATE",
            default = Dimensions.mapZoomLockRememberLastStateDefault
        )
    }
}
