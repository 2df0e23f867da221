package com.dradenia.android.library.core.gui.listTools

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import common.ListItemParams

/** Adapter of a spinner whose rows are [ListItemParams], each shown by its label. */
class BaseAdapterSpinner(context: Context, items: ArrayList<ListItemParams>) :
        ArrayAdapter<ListItemParams>(context, android.R.layout.simple_spinner_item, items) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            label(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
            label(super.getDropDownView(position, convertView, parent), position)

    private fun label(view: View, position: Int): View {
        (view as? TextView)?.text = getItem(position)?.label
        return view
    }
}
