package o

import android.app.Activity
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R

class WmsSettingsPanel(
    private val activity: Activity, 
    private val recyclerView: RecyclerView, 
    private val contactData: ContactData, 
    private val presenter: ContactPresenter?, 
    private val showHeader: Boolean = true, 
    private val isEditable: Boolean = true
) {
    
    private val items = ArrayList<ListItem>()
    /**
     * Only the map reload goes through this 2000 ms debouncer; refresh() rebuilds the list rows at
     * once.
     */
    private val refreshDebouncer = Debouncer<Unit>(2000L) { updateMap(true) }

    constructor(activity: Activity, recyclerView: RecyclerView, contactData: ContactData, presenter: ContactPresenter?) : this(activity, recyclerView, contactData, presenter, true, true)

    init {
        ListSetup(activity) { setup: ListSetup ->
            val itemAdapter: ItemAdapter = setup.createAdapter(this.items, 0, clickable = true)
            setup.prepare()
            setup.attachList()
            setup.setOnItemClickListener(object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(adapter: ItemAdapter, item: ListItem, position: Int) {
                    // Every row comes from contactData.items and must hold a WmsLayer, or this
                    // cast throws ClassCastException.
                    val wmsLayer = item.value as WmsLayer
                    contactData.setLayerVisible(wmsLayer, !wmsLayer.visible)
                    refresh()
                }
            })
            setup.setOnItemLongClickListener(object : ItemAdapter.OnItemLongClickListener {
                override fun onItemLongClick(adapter: ItemAdapter, item: ListItem, position: Int): Boolean {
                    InfoDialogs.Kind.INFO.show(activity, (item.value as WmsLayer).name, item.value.toString())
                    return true
                }
            })
            if (this.showHeader) {
                itemAdapter.addHeaderView(createSettingsView())
            }
        }.attach(this.recyclerView)
        // Runs after attach() because updateItems() casts the RecyclerView's adapter to
        // ItemAdapter.
        updateItems()
    }

    private fun createSettingsView(): View {
        val inflate: View = View.inflate(this.activity, R.layout.map_wms_settings_top, null)
        val slider: Slider = inflate.findViewById(R.id.slider_opacity)
        slider.bind(this.contactData.opacity, max = 100f, listener = object : SliderListener {
            override fun formatValue(value: Float): String {
                return PercentFormatter.format(value.toInt())
            }

            // Opacity is applied only when the drag ends, not on every slider move.
            override fun onStopTracking(slider: Slider) {
                // A null presenter passes through the cast as null; a non-null one must also be a
                // MapLayer.
                contactData.applyOpacity(slider.value.toInt(), this@WmsSettingsPanel.presenter as MapLayer?)
                val presenter: ContactPresenter? = this@WmsSettingsPanel.presenter
                presenter?.measureState?.update()
            }
        })
        val spinner: Spinner = inflate.findViewById(R.id.spinner_crs)
        // A CRS change rebuilds the rows and queues a debounced map reload.
        this.contactData.setupCrsSpinner(spinner) { refresh() }
        if (!this.isEditable) {
            val subheaderSettings: View = inflate.findViewById(R.id.subheader_settings)
            subheaderSettings.collapse()
            val subheaderLayers: View = inflate.findViewById(R.id.subheader_layers)
            subheaderLayers.collapse()
        }
        return inflate
    }

    private fun refresh() {
        updateItems()
        refreshDebouncer.submit(Unit)
    }

    private fun updateItems() {
        // A read-only panel never fills the list, so only the header is shown.
        if (!this.isEditable) {
            return
        }
        this.items.clear()
        this.items.addAll(this.contactData.items)
        val size: Int = this.items.size
        // mirror each layer's visibility in its list row
        for (i in 0..<size) {
            this.items.get(i).checked = (this.items.get(i).value as WmsLayer).visible
        }
        // rows start after the settings header
        (this.recyclerView.getAdapter() as ItemAdapter).notifyItemRangeChanged(1, this.items.size)
    }

    private fun updateMap(reload: Boolean) {
        // The debouncer always passes true, so that path always reloads before redrawing.
        if (reload) {
            AppContext3.mapContent.reloadLayers()
        }
        AppContext3.mapContent.redraw()
    }
}
