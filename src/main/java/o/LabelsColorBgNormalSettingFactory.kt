/*
 * Builds the color setting for the normal label background under a fixed key, with no advice text.
 */
package o

import com.dradenia.locus.core.R

internal object LabelsColorBgNormalSettingFactory : Function0<ColorSetting> {

    override operator fun invoke() = ColorSetting(R.string.pref_map_items_labels_color_bg_normal,
            R.string._empty, "KEY_I_MAP_ITEMS_LABELS_COLOR_BG_NORMAL",
            Dimensions.DEFAULT_LABELS_COLOR_BG_NORMAL)
}
