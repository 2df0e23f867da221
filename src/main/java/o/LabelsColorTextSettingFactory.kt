/*
 * Builds the color setting for label text under a fixed key, with no advice text.
 */
package o

import com.dradenia.locus.core.R

internal object LabelsColorTextSettingFactory : Function0<ColorSetting> {

    override operator fun invoke() = ColorSetting(R.string.pref_map_items_labels_color_text,
            R.string._empty, "KEY_I_MAP_ITEMS_LABELS_COLOR_TEXT",
            Dimensions.DEFAULT_LABELS_COLOR_TEXT)
}
