/*
 * Offers a three-way choice stored under the automatic image-loading key, with "1" as the default.
 * entries() and descriptions() build localized labels and longer texts at call time, while
 * entryValues() supplies the strings that are stored.
 */
package o

import androidx.annotation.StringRes
import com.dradenia.locus.core.R

/**
 * Preference related to automatic downloading of the Geocaching.com
 * images.
 */
class AutoLoadImagesPreference(
    @StringRes titleRes: Int,
    @StringRes summaryRes: Int) :
        EntriesPreference(titleRes, summaryRes, "KEY_L_GC_AUTO_LOAD_IMAGES", "1") {

    override fun entries(): Array<CharSequence> {
        return arrayOf(
            ResourceUtils.get(R.string.pref_gc_auto_load_images_mode_1),
            ResourceUtils.get(R.string.pref_gc_auto_load_images_mode_2),
            ResourceUtils.get(R.string.pref_gc_auto_load_images_mode_3))
    }

    override fun descriptions(): Array<CharSequence> {
        return arrayOf(
            ResourceUtils.get(R.string.pref_gc_auto_load_images_mode_1_desc),
            ResourceUtils.get(R.string.pref_gc_auto_load_images_mode_2_desc),
            ResourceUtils.get(R.string.pref_gc_auto_load_images_mode_3_desc))
    }

    /**
     * Positions match entries() and descriptions(), so the default "1" selects the second label
     * and the second description.
     */
    override fun entryValues(): Array<CharSequence> {
        return arrayOf("0", "1", "2")
    }
}
