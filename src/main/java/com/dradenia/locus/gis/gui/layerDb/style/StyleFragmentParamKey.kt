package com.dradenia.locus.gis.gui.layerDb.style

import lib.StyleRule

internal object StyleFragmentParamKey : (Int, Pair<String, StyleRule>) -> Any {
    /**
     * Uses the rule name as the item key; the index is never used.
     */
    override fun invoke(index: Int, item: Pair<String, StyleRule>): Any = item.first
}
