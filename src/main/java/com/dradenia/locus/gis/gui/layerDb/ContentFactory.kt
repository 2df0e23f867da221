package com.dradenia.locus.gis.gui.layerDb

import o.ResourceUtils

import o.ContentHolder
import o.ListPreferenceEx
import o.Selections.SelectionItem
import o.getPreferredLanguageCode

/**
 * Builds a separate icon lambda per item, and the label is resolved from item.label().
 */
internal val ContentFactory = { item: SelectionItem ->

    ContentHolder(
        content = ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
            -1581980246,

            true,

            ComposeContentLambda(item)
        ) as Function2<getPreferredLanguageCode?, Int, Any?>,

        label = ResourceUtils.get(item.label())
    )

}
