package o

import com.dradenia.locus.core.R

/**
 * Provider for setting that shows date and time in the map toolbar.
 * @see com.dradenia.locus.core.R.string.pref_map_toolbar_show_date_time
 */
object MapToolbarDateTimeProvider : Function0<BooleanSetting> {
    override fun invoke() = create()

    /**
     * Builds a new setting on each call; the default is read from Dimensions rather than fixed
     * here.
     */
    fun create(): BooleanSetting {
        return BooleanSetting(
            titleRes = R.string.pref_map_toolbar_show_date_time,
            descRes = R.string.pref_map_toolbar_show_date_time_desc,
            key = "KEY_B_PREF_MAP_TOOLBAR_SHOW_DATE_TIME",
            default = Dimensions.mapToolbarShowDateTimeDefault
        )
    }
}
