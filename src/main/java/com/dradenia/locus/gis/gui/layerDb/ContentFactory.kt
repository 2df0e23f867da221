/*
 * Turns a selection item into a ContentHolder that pairs a composable icon for that item with its
 * label, looked up through ResourceUtils.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

import o.ResourceUtils

import o.ContentHolder
import o.Selections.SelectionItem

internal val ContentFactory = { item: SelectionItem ->

    ContentHolder(
        content = composableLambdaInstance(
            -1581980246,

            true,

            ComposeContentLambda(item)
        ) as Function2<Composer?, Int, Any?>,

        label = ResourceUtils.get(item.label())
    )

}
