/*
 * Builds the color setting for the highlighted label border under a fixed key, with no advice
 * text.
 */
package o

import com.dradenia.locus.core.R

internal object LabelsColorBorderHighlightSettingFactory : Function0<ColorSetting> {

    override operator fun invoke() = ColorSetting(R.string.pref_map_items_labels_color_border_highlight,
            R.string._empty, "KEY_I_MAP_ITEMS_LABELS_COLOR_BORDER_HIGHLIGHT",
            Dimensions.DEFAULT_LABELS_COLOR_BORDER_HIGHLIGHT)
}
