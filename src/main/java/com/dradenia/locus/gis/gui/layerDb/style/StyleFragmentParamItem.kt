/*
 * Composes one row of the reorderable parameter list by reading the pair at index j. The first
 * part of the pair becomes the ReorderableItem key. The second part, with the fragment, the list
 * state and the double-tap state, goes to StyleFragmentParamItemContent.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import common.Composer
import common.ListItemScope
import common.ReorderableItem
import common.ReorderableListState
import common.State
import common.StyleParam
import common.composableLambda

class StyleFragmentParamItem(
    private val selected: List<*>,
    private val selectionState: ReorderableListState,
    private val fragment: StyleFragment,
    private val list: State<*>,
    private val onDoubleTap: State<*>
) : (ListItemScope, Int, Composer, Int) -> Unit {

    override fun invoke(action: ListItemScope, j: Int, code: Composer, flags: Int) {
        // mark which arguments changed since the last composition
        var flags = flags
        // Records whether action changed (4) or not (2), unless the caller already set bits in
        // 0xe; j uses 32 or 16 in 0x70 the same way.
        if (flags and 0xe == 0) {
            flags = flags or if (code.changed(action)) 4 else 2
        }
        if (flags and 0x70 == 0) {
            flags = flags or if (code.changed(j)) 32 else 16
        }
        // Both arguments unchanged with no other bits gives 2 or 16 = 18, not 146, so the item is
        // still emitted.
        if (flags and 0x2db != 146 || !code.skipping) {
            // Unchecked cast; j outside the list's range throws.
            val name = selected[j] as Pair<String, StyleParam>
            val sel = (flags and 0xe) or (flags and 0x70)

            ReorderableItem(action, selectionState, name.first, null, null, false,
                composableLambda(code, -1362587527, true,
                    StyleFragmentParamItemContent(fragment, selectionState, name.second, j, sel, list, onDoubleTap)),
                code, 0x180000 or (sel and 0xe) or (ReorderableListState.`$stable` shl 3), 28)
        } else {
            code.skipToGroupEnd()
        }
    }
}
