/*
 * Maps a choice item to a choice entry labelled with the string resource looked up by the item's
 * id.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import shared.ChoiceEntry
import shared.ChoiceList
import shared.Strings

internal object TokenItemEntryMapper: (ChoiceList.ChoiceItem) -> ChoiceEntry {
    override fun invoke(receiver: ChoiceList.ChoiceItem): ChoiceEntry
            = ChoiceEntry(label = Strings.getString(receiver.id))
}
