/*
 * Builds the side panel drag-to-open switch; unlike the fixed-key switches, both its key and its
 * boolean default are read from resources through ResourceUtils.
 */
package o

import com.dradenia.locus.core.R as Res

internal object SidePanelOpenByDraggingProvider : () -> SwitchPreference {

    override fun invoke(): SwitchPreference {
        return SwitchPreference(
            Res.string.pref_side_panel_open_by_dragging,
            Res.string.pref_side_panel_open_by_dragging_desc,
            ResourceUtils.s(Res.string.KEY_B_SIDE_PANEL_OPEN_BY_DRAGGING),
            ResourceUtils.b(Res.bool.DEFAULT_SIDE_PANEL_OPEN_BY_DRAGGING)
        )
    }
}
