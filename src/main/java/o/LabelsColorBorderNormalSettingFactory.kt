/*
 * Builds the color setting for the normal label border under a fixed key, with no advice text.
 */
package o

import com.dradenia.locus.core.R

internal object LabelsColorBorderNormalSettingFactory : Function0<ColorSetting> {

    override operator fun invoke() = ColorSetting(R.string.pref_map_items_labels_color_border_normal,
            R.string._empty, "KEY_I_MAP_ITEMS_LABELS_COLOR_BORDER_NORMAL",
            Dimensions.DEFAULT_LABELS_COLOR_BORDER_NORMAL)
}
