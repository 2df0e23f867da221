/*
 * Shows the current project's layers as a checkable list so that several can be picked and passed
 * to an export dialog. The companion's show stores an optional layer id in the fragment arguments.
 * createDialog2 reads that id back, wraps the project's layers into SpinnerItem rows, lets only
 * type 1 layers be checked and pre-checks the layer whose id matches. It then adds "select all"
 * and "export" menu actions. Export opens a popup of formats, and each choice starts the matching
 * export dialog with the checked ids and then closes this dialog. Every action reads and changes
 * rows through the adapter's allItems.
 */
package com.dradenia.locus.gis.gui.projects

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.features.export.layer.ExportCsvDialog
import com.dradenia.locus.gis.features.export.layer.ExportKmlDialog
import com.dradenia.locus.gis.features.export.layer.ExportShpDialog
import com.dradenia.locus.gis.features.export.layer.ExportTemplateDialog
import o.BaseActivity
import o.ErrorLogger
import o.FragmentUtils
import o.IconSpans
import app.LayerDb
import o.Layer as LayerItem
import o.MapThemeListView
import o.MenuAdapter
import o.MenuListBuilder
import o.NumberParser
import o.ProjectManager
import o.LayersActivity as ProjectsLayersScreen
import o.ResourceUtils
import o.SpinnerItem
import o.addItem

class LayersMultiSelectDialog : DialogFragmentEx() {


    companion object {

        /**
         * The id goes into the arguments bundle under "selected_id" rather than a constructor
         * parameter because Android restores fragment arguments when the fragment is recreated.
         */
        fun show(act: BaseActivity, selectedId: String = "") {
            val dialog = LayersMultiSelectDialog().apply {
                arguments = Bundle().apply {
                    putString("selected_id", selectedId)
                }
            }
            FragmentUtils.show(dialog, act, "DIALOG_TAG_LAYERS_MULTISELECT")
        }
    }

    /**
     * This is resolved when the fragment instance is created, so a current project must already be
     * open, or the !! throws.
     */
    private val project = ProjectManager.getInstance().currentProject()!!
    private var selectedId = ""
    private lateinit var mainView: LinearLayout
    private lateinit var listView: RecyclerView
    private lateinit var adapter: LayersAdapter

    /**
     * Tablets get a windowed dialog and phones get fullscreen. The same result decides the flag
     * passed to build below.
     */
    override fun getDefaultDisplayStyle() = if (NumberParser.isTablet()) {
        DialogFragmentEx.DisplayStyle.DEFAULT
    } else {
        DialogFragmentEx.DisplayStyle.FULLSCREEN
    }

    override fun createDialog2(savedInstanceState: Bundle?): Dialog {
        // Missing arguments or a missing key fall back to an empty id.
        selectedId = arguments?.getString("selected_id") ?: ""

        mainView = View.inflate(activity, R.layout.dialog_layers_multiselect, null) as LinearLayout

        // prepare list
        adapter = LayersAdapter(
                context = requireActivity(),
                items = project.layers.wrapLayers().toMutableList())
        // The builder is set up with the adapter, views and listeners, then bound to list_view
        // inside the inflated layout.
        listView = MenuListBuilder(requireActivity()) {
            setAdapter(adapter)
            setupViews()
            setupListeners()
        }.findView(mainView, R.id.list_view)

        // prepare layers, only layers of type 1 may be selected for export
        adapter.allItems.forEach {
            (it.layer as LayerItem).let { layer ->
                when (layer.type) {
                    // Type 1 layers are the only selectable rows, and the only place a row starts
                    // checked. Every other type is disabled, so it stays visible but can't be
                    // picked.
                    1 -> {
                        it.isSelectable = true
                        if (layer.getId() == selectedId) {
                            it.isChecked = true
                        }
                    }
                    else -> {
                        it.isEnabled = false
                    }
                }
            }
        }

        // prepare dialog
        return CustomDialog.Builder(requireActivity(), true).apply {
            setTitle(ResourceUtils.format(R.string.project_X, project.name))
            setView(mainView, false)
        }.build(getDefaultDisplayStyle() == DialogFragmentEx.DisplayStyle.FULLSCREEN).apply {
            with(menu()) {

                // select all
                addItem(0, R.string.select_all, R.drawable.ic_select_all) {
                    // This is a toggle. If every type 1 row is already checked, all of them are
                    // unchecked; otherwise all are checked. For example, with 2 of 3 checked,
                    // areAllExportableSelected is false, so checked becomes true and all 3 end up
                    // checked.
                    val checked = !areAllExportableSelected()
                    adapter.allItems.forEach { item ->
                        if ((item.layer as LayerItem).type == 1) {
                            item.isChecked = checked
                        }
                    }
                    // Rows were changed in place, so the list has to be redrawn to show the new
                    // check states.
                    adapter.notifyDataSetChanged()
                }

                // export
                addItem(1, R.string.export, R.drawable.ic_export) { view ->
                    if (adapter.allItems
                                    .filter { (it.layer as LayerItem).type == 1 }
                                    .any { it.isChecked }) {
                        // The format popup is anchored to the clicked menu view and opens only
                        // when at least one type 1 row is checked.
                        showExportMenu(view)
                    } else {
                        ErrorLogger.showMessage(
                                ResourceUtils.getString(R.string.select_at_least_one_layer))
                    }
                }
            }
        }
    }

    /**
     * With no type 1 layers at all, all() on the empty list returns true, so select all sets
     * checked to false and changes nothing.
     */
    private fun areAllExportableSelected(): Boolean {
        return adapter.allItems
                .filter { (it.layer as LayerItem).type == 1 }
                .all { it.isChecked }
    }

    /**
     * Each row id is the layer's position in project.layers. Only LayerDb layers that are not
     * hidden get a subtitle: a lock icon for LOCKED, a read-only icon for READ_ONLY and an empty
     * subtitle for EDITABLE. Hidden layers get no subtitle.
     */
    private fun List<LayerItem>.wrapLayers(): List<SpinnerItem> {
        return this
                .mapIndexed { id, item ->

                    val itemSpinner = SpinnerItem(id).apply {
                        item.bindItem(this, withInfo = false)
                        layer = item
                    }

                    if (item is LayerDb) {
                        if (!item.isHidden) {

                            itemSpinner.setSubtitle(SpannableStringBuilder().apply {
                                when (item.lock) {
                                    LayerDb.EditMode.LOCKED -> {
                                        IconSpans.addIcon(this, R.drawable.ic_lock)
                                    }
                                    LayerDb.EditMode.READ_ONLY -> {
                                        IconSpans.addIcon(this, R.drawable.ic_read_only)
                                    }
                                    LayerDb.EditMode.EDITABLE -> {}
                                }
                            })
                        }
                    }

                    return@mapIndexed itemSpinner
                }
    }

    /**
     * The popup can hold up to five entries with fixed ids 0 to 4. CSV, KML and KMZ appear only
     * when their resource flags are on. Every entry is disabled when the project's rights don't
     * allow export.
     */
    private fun showExportMenu(anchor: View) {
        PopupMenuEx(requireContext(), anchor).apply {
            addItem(0L, R.string.export_shp, R.drawable.ic_export)
                    .isEnabled = project.rights.canExport

            addItem(1L, R.string.export_as_template, R.drawable.ic_export)
                    .isEnabled = project.rights.canExport

            if (ResourceUtils.getBoolean(R.bool.param_enable_export_csv)) {
                addItem(2L, R.string.export_csv, R.drawable.ic_export)
                        .isEnabled = project.rights.canExport
            }
            if (ResourceUtils.getBoolean(R.bool.param_enable_export_kml)) {
                addItem(3L, R.string.export_kml, R.drawable.ic_export)
                        .isEnabled = project.rights.canExport
            }
            if (ResourceUtils.getBoolean(R.bool.param_enable_export_kmz)) {
                addItem(4L, R.string.export_kmz, R.drawable.ic_export)
                        .isEnabled = project.rights.canExport
            }

            // Maps the chosen entry id to an export dialog. KMZ (4) reuses ExportKmlDialog with
            // packResult = true, and the template export gets no export directory. Each branch
            // casts the host activity to ProjectsLayersScreen, so this dialog must be shown from
            // that screen, or the cast throws.
            setFilter {
                when (it.id.toInt()) {
                    0 -> {
                        ExportShpDialog.show(
                                act = activity as ProjectsLayersScreen,
                                project = project,
                                layerIds = getCheckedLayerNames(),
                                exportDir = project.getExportDir(ResourceUtils.getString(R.string.param_shp_export_preferred_path)).absolutePath,
                                autoStart = ResourceUtils.getBoolean(R.bool.param_shp_export_auto),
                                packResult = ResourceUtils.getBoolean(R.bool.param_shp_export_pack_to_zip))
                    }
                    3 -> {
                        ExportKmlDialog.show(
                                act = activity as ProjectsLayersScreen,
                                project = project,
                                layerIds = getCheckedLayerNames(),
                                exportDir = project.getExportDir(ResourceUtils.getString(R.string.param_shp_export_preferred_path)).absolutePath)
                    }
                    4 -> {
                        ExportKmlDialog.show(
                                act = activity as ProjectsLayersScreen,
                                project = project,
                                layerIds = getCheckedLayerNames(),
                                exportDir = project.getExportDir(ResourceUtils.getString(R.string.param_shp_export_preferred_path)).absolutePath, packResult = true)
                    }
                    2 -> {
                        ExportCsvDialog.show(
                                act = activity as ProjectsLayersScreen,
                                project = project,
                                layerIds = getCheckedLayerNames(),
                                exportDir = project.getExportDir(ResourceUtils.getString(R.string.param_shp_export_preferred_path)).absolutePath)
                    }

                    1 -> {
                        ExportTemplateDialog.show(
                                act = activity as ProjectsLayersScreen,
                                project = project,
                                layerIds = getCheckedLayerNames())
                    }
                }


                // After any choice, the popup is closed first and then this multi-select dialog.
                dismiss()
                this@LayersMultiSelectDialog.dismiss()
                true
            }
            show()
        }
    }

    /**
     * Returns layer ids, not names, in list order. The cast expects every checked row to hold a
     * LayerDb, so any other checked layer would throw here.
     */
    private fun getCheckedLayerNames(): List<String> {
        return adapter.allItems
                .filter { it.isChecked }
                .map { (it.layer as LayerDb).getId() }
    }

    private class LayersAdapter(context: Context, items: List<SpinnerItem>) : MenuAdapter(context, items.toMutableList()) {

        /**
         * A fresh list is built on every read by walking positions 0 to lastIndex, and positions
         * where getItem returns null are skipped. Callers should read it once per operation
         * instead of holding on to it.
         */
        val allItems: MutableList<SpinnerItem>
            get() {
                val list = mutableListOf<SpinnerItem>()
                for (i in 0..lastIndex) {
                    getItem(i, true)?.let { list.add(it) }
                }

                return list
            }

        /**
         * Adds a double component padding at the start of each row on top of the default setup.
         */
        override fun setupView(view: MapThemeListView) {
            super.setupView(view)
            view.setInnerPaddingStart(ResourceUtils.getDimen(com.dradenia.locus.core.R.dimen.component_padding_double))
        }

        /**
         * Only LayerDb layers set an icon. A null or other layer leaves the view's icon as set up.
         */
        override fun bindItem(view: MapThemeListView, item: SpinnerItem, id: Int) {
            val layer = item.layer as LayerItem?
            if (layer is LayerDb) {
                view.setIcon(layer.icon)
            }
        }
    }
}
