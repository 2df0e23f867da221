/*
 * Maps a status item to a ContentHolder with its label and an enabled flag given by items.save on
 * that item.
 */
package com.dradenia.locus.gis.gui.layerDb

import o.ContentHolder
import o.ItemSaver
import o.StatusItem

internal class SaveMapper(private val items: ItemSaver) : (StatusItem) -> ContentHolder {

    override fun invoke(enabled: StatusItem): ContentHolder {

        return ContentHolder(
            label = enabled.label(),

            isEnabled = items.save(enabled)
        )
    }
}
