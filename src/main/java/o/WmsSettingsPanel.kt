/*
 * Shows a WMS service's layers as a checkable list in a RecyclerView, with an optional header
 * holding an opacity slider and a CRS spinner. Tapping a row flips that layer's selection in
 * contactData, rebuilds the rows from supportedLayers and posts to refreshDebouncer, whose
 * callback clears the map cache and redraws. Long-pressing a row shows the layer's text in a
 * dialog. When the header is shown it sits at adapter position 0, so the rows are notified with an
 * offset of one.
 */
package o

import android.app.Activity
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import com.google.android.material.slider.Slider
import o.ItemList as ListSetup
import o.SliderFormatter as SliderListener
import o.WmsService as ContactData
import o.MapLayer as ContactPresenter

class WmsSettingsPanel(
    private val activity: Activity, 
    private val recyclerView: RecyclerView, 
    private val contactData: ContactData, 
    private val presenter: ContactPresenter?, 
    private val showHeader: Boolean = true, 
    private val isEditable: Boolean = true
) {
    
    /**
     * The adapter gets this list through setItems, and updateItems refills it in place, so the
     * adapter keeps the same list instance.
     */
    private val items = ArrayList<ListItem>()
    /**
     * Row taps and CRS changes both post here, so the cache clear and redraw run from this
     * callback with reload set to true.
     */
    private val refreshDebouncer = Debouncer<Unit>(2000L) { updateMap(true) }

    constructor(activity: Activity, recyclerView: RecyclerView, contactData: ContactData, presenter: ContactPresenter?) : this(activity, recyclerView, contactData, presenter, true, true)

    init {
        ListSetup(activity) { setup: ListSetup ->
            setup.setItems(this.items)
            val itemAdapter: ItemAdapter = setup.adapter!!
            setup.setOnItemClickListener(object : ItemAdapter.OnItemClickListener {
                override fun onItemClick(adapter: ItemAdapter, item: ListItem, position: Int) {
                    // Every row comes from contactData.supportedLayers and must hold a WmsLayer, or this
                    // cast throws ClassCastException.
                    val wmsLayer = item.tag as WmsLayer
                    // Passing the negation of isValid() toggles the layer, so a selected layer is
                    // deselected and the reverse.
                    contactData.setLayerSelected(wmsLayer, !wmsLayer.isValid())
                    refresh()
                }
            })
            setup.setOnItemLongClickListener(object : ItemAdapter.OnItemLongClickListener {
                override fun onItemLongClick(adapter: ItemAdapter, item: ListItem, position: Int): Boolean {
                    InfoDialog(activity, InfoDialog.Type.INFO).setMessage(item.tag.toString()).show()
                    return true
                }
            })
            if (this.showHeader) {
                itemAdapter.addHeader(createSettingsView())
            }
        }.attach(this.recyclerView)
        // This runs after attach because updateItems casts the RecyclerView's adapter to
        // ItemAdapter.
        updateItems()
    }

    private fun createSettingsView(): View {
        val inflate: View = View.inflate(this.activity, R.layout.map_wms_settings_top, null)
        val slider: Slider = inflate.findViewById(R.id.slider_opacity)
        slider.setupSlider(this.contactData.opacity.toFloat(), valueTo = 100f, formatter = object : SliderListener {
            override fun format(value: Float): String {
                // The value is truncated before formatting, so 42.7 shows as 42.
                return app.PercentFormatter().format(value.toInt().toFloat(), false)
            }

            // Opacity is stored only when the drag ends, not on every move.
            override fun onStopTracking(slider: Slider) {
                contactData.setOpacity(slider.value.toInt(), this@WmsSettingsPanel.presenter as ContactPresenter?)
                val presenter: ContactPresenter? = this@WmsSettingsPanel.presenter
                presenter?.invalidate()
            }
        })
        val spinner: Spinner = inflate.findViewById(R.id.spinner_crs)
        this.contactData.setupCrsSpinner(spinner) { refresh() }
        if (!this.isEditable) {
            val subheaderSettings: View = inflate.findViewById(R.id.subheader_settings)
            subheaderSettings.hideView()
            val subheaderLayers: View = inflate.findViewById(R.id.subheader_layers)
            subheaderLayers.hideView()
        }
        return inflate
    }

    private fun refresh() {
        updateItems()
        refreshDebouncer.post(Unit)
    }

    private fun updateItems() {
        // In read-only mode the rows are never refilled, so the list keeps whatever it held.
        if (!this.isEditable) {
            return
        }
        this.items.clear()
        this.items.addAll(this.contactData.supportedLayers)
        val size: Int = this.items.size
        // mirror each layer's visibility in its list row
        for (i in 0..<size) {
            this.items.get(i).isChecked = (this.items.get(i).tag as WmsLayer).isValid()
        }
        // rows start after the settings header when it is shown
        (this.recyclerView.getAdapter() as ItemAdapter).notifyItemRangeChanged(if (this.showHeader) 1 else 0, this.items.size)
    }

    private fun updateMap(reload: Boolean) {
        if (reload) {
            // Cached map content is dropped only when reload is set, and the debouncer always
            // passes true.
            AppContext.mapContent().clearCache()
        }
        AppContext.mapContent().redraw()
    }
}
