package o

import com.dradenia.locus.core.R

/**
 * Provider for setting "Time rings text size".
 * @see com.dradenia.locus.core.R.string.pref_map_time_rings_text_size
 */
object TimeRingsTextSizeProvider : Function0<TimeRingsTextSizeSetting> {
    override fun invoke() = create()

    /**
     * The description stays empty; key and default are fixed inside TimeRingsTextSizeSetting.
     */
    fun create(): TimeRingsTextSizeSetting {
        return TimeRingsTextSizeSetting(
            titleRes = R.string.pref_map_time_rings_text_size,
            descRes = R.string._empty
        )
    }
}
