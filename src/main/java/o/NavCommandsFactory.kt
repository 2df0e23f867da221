/*
 * Each call builds a plain BooleanPreferenceBase for drawing navigation commands on track items,
 * under KEY_B_MAP_TRACK_ITEM_DRAW_NAV_COMMANDS, default false.
 */
package o

import com.dradenia.locus.core.R

internal val navCommandsFactory: () -> BooleanPreferenceBase = {
    BooleanPreferenceBase(
            R.string.pref_map_track_item_draw_nav_commands,
            R.string.pref_map_track_item_draw_nav_commands_desc,
            "KEY_B_MAP_TRACK_ITEM_DRAW_NAV_COMMANDS",
            false)
}
