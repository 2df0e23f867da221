package com.dradenia.locus.gis.gui.layerDb.style

import o.ResourceUtils

import o.LabeledItem
import o.StyleOptions

/**
 * Maps a style option to a labeled item without content.
 */
internal object AddEditRuleDialogStyleItem : (StyleOptions.Option) -> LabeledItem {
    
    override fun invoke(
        option: StyleOptions.Option
    ): LabeledItem {
        val title = ResourceUtils.getString(option.title)
        // Options carry no visual content, so only the title is set.
        return LabeledItem(title = title)
    }
}
