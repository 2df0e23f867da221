/*
 * Builds the line below setting from its title and description resources.
 */
package o

import com.dradenia.locus.core.R

/**
 * Factory for line below setting.
 */
internal object LineBelowSettingFactory : Function0<LineBelowSetting> {

    override operator fun invoke(): LineBelowSetting {
        return LineBelowSetting(R.string.pref_map_items_line_below, R.string.pref_map_items_line_below_desc)
    }
}
