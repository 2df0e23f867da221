/*
 * Shows every layer of the shared layer model as a list in which only database-type layers can be
 * checked and the others are disabled. onCreateDialog reads the preselected layer id from the
 * arguments, builds one item per layer (non-editable lockable layers get a lock or read-only icon
 * label), and adds two actions: toggle all database layers, and export. Export opens a menu of
 * formats gated by config flags and the model's export setting. Picking a format passes the
 * checked layer ids to the matching exporter and closes both the menu and the dialog.
 */
package o

import common.CustomDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R

class LayersMultiselectDialog : BaseDialog() {

    private lateinit var layout: LinearLayout
    private lateinit var adapter: LayerAdapter
    private var recyclerView: RecyclerView? = null

    /**
     * Read when the dialog object is constructed; the !! throws if the layer model has not been
     * set up by then.
     */
    private val model = LocusContext.instance.layerModel!!
    private var selectedId: String = ""

    /**
     * The == true check treats a null result from isTablet like a phone, so such devices get the
     * fullscreen style.
     */
    override fun getDialogStyle() = if (DeviceUtils.isTablet() == true)
        Style.DEFAULT
    else
        Style.FULLSCREEN

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Falls back to an empty id when the argument is missing, which is set by the companion's
        // show.
        selectedId = arguments?.getString("selected_id") ?: ""

        layout = View.inflate(
            activity,
            R.layout.dialog_layers_multiselect, null
        ) as LinearLayout

        val adapterItems = createItems(model.layers)
        adapter = LayerAdapter(requireActivity(), adapterItems.toMutableList())
        recyclerView = RecyclerBuilder(requireActivity()) {
            setAdapter(adapter)
            useLinearLayout()
            setFixedSize()
        }.into(layout, R.id.list_view)

        // check initial selection
        adapter.allItems().forEach { item ->
            (item.getLayer() as Layer).apply {
                // Database layers become checkable, and the one whose id equals the passed id
                // starts checked. Every other layer is disabled and never checkable.
                if (type == LayerType.DATABASE) {
                    item.isCheckable = true
                    if (id == selectedId) {
                        item.isChecked = true
                    }
                } else {
                    item.isEnabled = false
                }
            }
        }

        // create dialog
        val builder = CustomDialog.Builder(activity, true).apply {
            setTitle(AppConfig.getString(R.string.project_X, model.projectName))
            setView(layout)
        }

        // The boolean tells the builder whether to build the fullscreen variant, kept in step with
        // getDialogStyle.
        val dialog = builder.create(getDialogStyle() == Style.FULLSCREEN)
        dialog.actions.apply {
            // add selection all
            addAction(0, R.string.select_all, R.drawable.ic_select_all) {
                // Toggles the group. With 3 database layers and 2 checked, toSet is true and all 3
                // become checked. With all 3 checked, all become unchecked. With no database
                // layers, all() is true, so toSet is false and nothing changes.
                val toSet = !isAllDbLayersChecked()
                adapter.allItems().forEach { item ->
                    (item.getLayer() as Layer).apply {
                        if (type == LayerType.DATABASE) {
                            item.isChecked = toSet
                        }
                    }
                }
                // Many rows may change at once, so the whole list is refreshed rather than single
                // items.
                adapter.notifyDataSetChanged()
            }

            // add export action
            addAction(1, R.string.export, R.drawable.ic_export) {
                // The menu opens only if at least one database layer is checked; it is the clicked
                // action view, used as the menu anchor.
                if (adapter.allItems().any { (it.getLayer() as Layer).run {
                        type == LayerType.DATABASE && it.isChecked}}) {
                    showExportMenu(it)
                } else {
                    MessageType.INFO.show(
                        AppConfig.getString(R.string.select_at_least_one_layer))
                }
            }
        }
        return dialog
    }



    /**************************************************/
    // BEHAVIOUR METHODS

    private fun isAllDbLayersChecked(): Boolean {
        // all() on an empty filtered list returns true, which the select-all toggle relies on.
        return adapter.allItems().filter {
            (it.getLayer() as Layer).type == LayerType.DATABASE
        }.all { it.isChecked }
    }

    private fun selectedLayerIds(): List<String> {
        // Collects the ids of checked items in list order, casting each layer to LockableLayer for
        // its id.
        return adapter.allItems().filter {
            it.isChecked
        }.map { (it.getLayer() as LockableLayer).id }
    }

    private fun createItems(layers: MutableList<Layer>): List<SelectableItem> {
        return layers.mapIndexed { index, layer ->
            SelectableItem(index).apply {
                // Links both ways: the layer keeps its list item and the item keeps its layer.
                layer.listItem = this
                setLayer(layer)

                // in case we have layer that is not editable, show its lock state icon
                if (layer is LockableLayer) {
                    // Only non-editable lockable layers get a label. A state other than LOCKED or
                    // READ_ONLY leaves that label an empty builder.
                    if (!layer.editable) {
                        label = SpannableStringBuilder().apply {
                            when (layer.lockState) {
                                LockableLayer.LockState.LOCKED -> {
                                    ICON_SPAN.appendIcon(this, R.drawable.ic_lock)
                                }

                                LockableLayer.LockState.READ_ONLY -> {
                                    ICON_SPAN.appendIcon(this, R.drawable.ic_read_only)
                                }

                                else -> {

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showExportMenu(view: View) {
        ExportMenu(requireContext(), view).apply {
            // shp
            addItem(0L, R.string.export_shp, R.drawable.ic_export).apply {
                isEnabled = model.settings.isExportEnabled
            }

            // csv
            if (AppConfig.getBool(R.bool.param_enable_export_csv)) {
                addItem(2L, R.string.export_csv, R.drawable.ic_export).apply {
                    isEnabled = model.settings.isExportEnabled
                }
            }

            // kml
            if (AppConfig.getBool(R.bool.param_enable_export_kml)) {
                addItem(3L, R.string.export_kml, R.drawable.ic_export).apply {
                    isEnabled = model.settings.isExportEnabled
                }
            }

            // kmz
            if (AppConfig.getBool(R.bool.param_enable_export_kmz)) {
                addItem(4L, R.string.export_kmz, R.drawable.ic_export).apply {
                    isEnabled = model.settings.isExportEnabled
                }
            }

            // as template
            addItem(1L, R.string.export_as_template, R.drawable.ic_export).apply {
                isEnabled = model.settings.isExportEnabled
            }

            // callback
            setOnItemSelected {
                // The host must be a HostActivity; otherwise this cast throws.
                val act = activity!! as HostActivity
                when (it.id.toInt()) {
                    0 -> ShpExporter.export(act, model, selectedLayerIds(),
                        AppConfig.getBool(
                            R.bool.param_shp_export_auto),
                        AppConfig.getBool(
                            R.bool.param_shp_export_pack_to_zip)
                    )
                    2 -> CsvExporter.export(act, model, selectedLayerIds())
                    3 -> KmlExporter.export(act, model, selectedLayerIds())
                    // Kmz goes through the kml exporter, with the extra true argument.
                    4 -> KmlExporter.export(act, model, selectedLayerIds(), true)
                    1 -> TemplateExporter.export(act, model, selectedLayerIds())
                    else -> {}
                }
                // The menu is closed first, then the whole multiselect dialog is dismissed.
                close()
                this@LayersMultiselectDialog.dismiss()
                true
            }

        }.show()
    }

    /**************************************************/
    // ADAPTER ClASS SECTION

    private class LayerAdapter(
        context: Context,
        items: List<SelectableItem>
    ) : ItemAdapter<SelectableItem>(context, items.toMutableList()) {

        fun allItems() : List<SelectableItem> {
            val listItems = mutableListOf<SelectableItem>()
            // Walks every index up to lastIndex() and skips null lookups; when lastIndex() is -1
            // the range is empty and an empty list is returned.
            for (index in 0..lastIndex()) {
                getItem(index, true)?.let { listItems.add(it) }
            }
            return listItems
        }

        override fun onHolderCreated(holder: ItemHolder) {
            super.onHolderCreated(holder)
            holder.setInnerPaddingStart(
                AppConfig.getDimen(com.dradenia.locus.core.R.dimen.component_padding_double))
        }

        override fun onBindHolder(holder: ItemHolder, item: SelectableItem, position: Int) {
            val layer = item.getLayer()

            // set appropriate layer icon if possible
            if (layer is LockableLayer) {
                // Lockable layers without their own icon show the exclamation icon; other layers
                // keep the holder's default.
                holder.setIcon(
                    layer.icon ?: com.dradenia.locus.core.R.drawable.ic_exclamation_circle
                )
            }
        }
    }

    companion object {
        const val ITEM_SPACING = 8

        /**************************************************/
        // INSTANCE CREATORS

        fun show(activity: BaseActivity, selectedId: String = "") {
            LayersMultiselectDialog().apply {
                arguments = Bundle().apply {
                    // Stored under the same key that onCreateDialog reads back.
                    putString("selected_id", selectedId)
                }
                FragmentUtils.show(this, activity, "DIALOG_TAG_LAYERS_MULTISELECT")
            }
        }
    }
}
