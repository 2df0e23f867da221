/*
 * Builds a dialog whose grid lists the export formats the host activity allows, with header rows
 * before the local-file and online-service groups. The host comes from casting the attached
 * context, so it is only available after onAttach. Grid items store each definition's id as a
 * Long, and createItemView turns that id back into a definition through ExportDefinitions.getById.
 * A tap checks the format with the host again, then either shows the unavailable message or passes
 * the definition to the host.
 */
package com.dradenia.locus.features.dataExport

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import o.ActivityLauncher2
import o.ExportDefinition
import o.ExportDefinitions
import o.ExportTypeHost
import o.ExportTypeNames
import o.ImageSize
import o.StatsGridAdapter
import app.Logger4
import o.ResourceUtils

/**
 * Dialog used for selection of export target type.
 */
internal class ChooseTypeDialog : DialogFragmentEx() {

    companion object {

        private const val TAG = "ChooseTypeDialog"
    }

    /**
     * Host activity.
     */
    private lateinit var act: ExportTypeHost

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // Throws ClassCastException if the attaching context does not implement ExportTypeHost.
        act = ctx as ExportTypeHost
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog = CustomDialog.Builder(requireContext(), true).run {
        setTitle(R.string.export_type, R.drawable.ic_export)
        setView(ExportTypesGrid().createView(), true)
        create()
    }

    /**
     * Grid with three columns, using the 96 grid line height dimension.
     */
    private inner class ExportTypesGrid : StatsGridAdapter(
        requireContext(),
        ResourceUtils.getDimen(R.dimen.grid_line_height_96), 3, false) {

        /**
         * Builds a new list on every read, so it reflects the host's current allowType answers.
         */
        override val items: MutableList<StatsGridItem>
            get() {
                val data = mutableListOf<StatsGridItem>()

                // add allowed definitions, grouped by type
                var lastType: ExportDefinition.Type? = null
                // A header is added only when the type differs from the previous item's, e.g.
                // types LOCAL, LOCAL, ONLINE give header, item, item, header, item; non-adjacent
                // equal types would repeat the header.
                ExportDefinitions.formats().filter {
                    act.allowType(it, false)
                }.forEach {
                    // check if we need to add divider
                    if (lastType != it.type) {
                        when (it.type) {
                            ExportDefinition.Type.LOCAL_FILE -> {
                                // Both header kinds use the id -Long.MAX_VALUE; this one's text is
                                // the labels of ActivityLauncher2.types() joined by ", ".
                                data.add(StatsGridItem(-Long.MAX_VALUE, ActivityLauncher2.types().joinToString(", ") {
                                    ExportTypeNames.getLabel(it)
                                }))
                            }
                            ExportDefinition.Type.ONLINE_SERVICE -> {
                                data.add(StatsGridItem(-Long.MAX_VALUE, ResourceUtils.getS(R.string.online_services)))
                            }
                            else -> {
                                // divider not needed here
                            }
                        }
                    }

                    // add definition
                    data.add(createItem(it))
                    lastType = it.type
                }


                // return data
                return data
            }

        /**
         * Create object for given definition.
         */
        private fun createItem(def: ExportDefinition): StatsGridItem {
            return StatsGridItem(def.id.toLong(), def.name.toString())
        }

        override fun bindItemView(btn: View, pDef: StatsGridItem) {
            // nothing to do
        }

        override fun createItemView(pDef: StatsGridItem, parent: LinearLayout): View? {
            // resolve definition
            val def = ExportDefinitions.getById(pDef.id.toInt()) ?: run {
                Logger4.d(TAG, "createButton($pDef), invalid export definition")
                return null
            }

            // create view
            val btn = createButton(parent, def.name, def.getIcon(ImageSize.DEFAULT))

            // set action on click
            btn.setOnClickListener {
                // Checks again at click time, now with the flag true, since the list was filtered
                // with false.
                if (!act.allowType(def, true)) {
                    // show unavailable message
                    act.showUnavailable()
                } else {
                    act.onTypeSelected(def)
                }
            }

            return btn
        }

        override fun onItemsChanged(defs: List<StatsGridItem>) {
            // nothing to do
        }
    }
}
