/*
 * Turns a choice into a labeled list entry. Its content draws the choice's icon, and its title is
 * the choice's title resource resolved to a string.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import o.ResourceUtils

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import o.ChoiceList
import o.LabeledItem

/**
 * Maps a choice to a labeled item with the choice's icon as content.
 */
internal object AddEditRuleDialogChoiceItem : (ChoiceList.Choice) -> LabeledItem {
    
    override fun invoke(
        choice: ChoiceList.Choice
    ): LabeledItem {
        // The cast only adapts the wrapped icon content to the content type that the LabeledItem
        // constructor takes.
        @Suppress("UNCHECKED_CAST")
        val content = composableLambdaInstance(
            -1213253464, true,
            AddEditRuleDialogChoiceIcon(choice)
        ) as (Composer, Int) -> Any?
        val title = ResourceUtils.getString(choice.title)
        return LabeledItem(content, title)
    }
}
