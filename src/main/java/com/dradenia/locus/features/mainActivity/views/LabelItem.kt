package com.dradenia.locus.features.mainActivity.views

import o.ListItem

/**
 * Row of the label list of [LabelInfoView]: a list item with the id of its label, filled by
 * [populate].
 */
class LabelItem(
    id: Int,
    populate: (LabelItem) -> Unit = {}
) : ListItem(id.toLong()) {

    init {
        populate(this)
    }
}
