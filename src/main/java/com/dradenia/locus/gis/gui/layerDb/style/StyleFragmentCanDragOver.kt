package com.dradenia.locus.gis.gui.layerDb.style

import o.ItemPosition
import androidx.compose.runtime.State
import o.Rule

// true if the key of the first item belongs to the current list
internal class StyleFragmentCanDragOver(
    state: State<out List<Pair<String, Rule>>>
) : (ItemPosition, ItemPosition) -> Boolean {

    private val list = state

    /**
     * Reads the list afresh on each call; the target position is never checked.
     */
    override fun invoke(from: ItemPosition, to: ItemPosition): Boolean = StyleFragment.readParams(list)
        .map { it.first }
        .contains(from.key)
}
