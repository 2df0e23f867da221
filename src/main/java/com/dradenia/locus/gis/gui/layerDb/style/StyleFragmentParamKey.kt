package com.dradenia.locus.gis.gui.layerDb.style

import common.StyleParam

internal object StyleFragmentParamKey : (Int, Pair<String, StyleParam>) -> Any {
    /**
     * Uses the param name as the item key; the index is never used.
     */
    override fun invoke(index: Int, item: Pair<String, StyleParam>): Any = item.first
}
