/*
 * Builds the switch that shows a line to the navigation target, off by default.
 */
package o

import com.dradenia.locus.core.R

val navigationShowLineToTargetPref by lazy {
    BooleanSettingBase(
            R.string.pref_navigation_show_line_to_target,
            R.string.pref_navigation_show_line_to_target_desc,
            "KEY_B_NAVIGATION_SHOW_LINE_TO_TARGET",
            false
    )
}
