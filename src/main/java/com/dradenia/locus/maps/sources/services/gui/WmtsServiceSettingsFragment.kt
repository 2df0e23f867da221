/*
 * Builds an inline dialog fragment with opacity, layer and tile matrix set controls for one WMTS
 * map. onAttach resolves the map from the argument id and keeps it only together with its layer
 * from the map content. onViewCreated then wires the slider and the two spinners, or shows a
 * problem message when no map was found. Every change writes to the map or its layer and then
 * calls releaseMap to invalidate the layer, which onDestroy also does. Picking a layer rebuilds
 * the tile set spinner, since its choices come from the active layer.
 */
package com.dradenia.locus.maps.sources.services.gui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.dradenia.android.library.core.gui.DialogFragment2
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import java.io.InvalidObjectException
import o.AppContext
import o.ContentBuilder
import o.ContentHolder
import o.ContentToolbar as DialogToolbar
import o.ErrorLogger
import o.ListSpinnerAdapter
import o.MapLayer as MapSource
import app.PercentFormatter
import o.PanelContent
import o.ResourceUtils
import com.google.android.material.slider.Slider
import o.SliderFormatter as SliderListener
import o.SpinnerItem
import o.WmtsLayer
import o.WmtsMapSource as WmtsManager
import o.WmtsProvider as WmtsMap
import o.TileMatrixSetHandler as WmtsTileMatrixSet
import o.setupSlider
import app.Logger4

/**
 * Fragment with settings for WMTS map.
 *
 * @constructor Default constructor.
 */
class WmtsServiceSettingsFragment : DialogFragment2() {

    // ********
    // ********    BODY
    // ********

    // WMTS map
    private var map: WmtsMap? = null
    // map wrapper
    private var mapProvider: MapSource? = null

    // ********
    // ********    INIT SCREEN VALUES
    // ********

    override fun getDefaultDisplayStyle(): DialogFragmentEx.DisplayStyle = DialogFragmentEx.DisplayStyle.INLINE

    /**
     * Falls back to the WMTS type title when no map was resolved, so the header still has a title
     * on the problem screen.
     */
    override fun getLogTag(): CharSequence? {
        return map?.title() ?: Type.WMTS.title
    }

    override fun logState(): Int {
        return R.drawable.ic_wmts_layers
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // load map provider
        arguments?.let {
            try {
                val mapKey = it.getString("KEY_S_MAP_PROVIDER_ID") ?: ""
                WmtsManager.instance.getMap(mapKey)?.let { provider ->
                    // Only a WMTS map shown on the map fills map and mapProvider, and always
                    // together. A non-null map therefore means mapProvider!! cannot fail later.
                    AppContext.mapContent().findLayer(provider.id())?.let {
                        map = provider
                        mapProvider = it
                    }
                }
            } catch (e: InvalidObjectException) {
                e.printStackTrace()
            }
        }
        if (mapProvider == null || map == null) {
            Logger4.d("onAttach($ctx), unable to load map for WmsSettings")
        }
    }

    override fun createContent(gen: ContentBuilder, savedInstanceState: Bundle?): ContentHolder {
        // apply content
        gen.setFillWidth(true)
        gen.setScrollType(ContentBuilder.ScrollType.SCROLL_VIEW)
        // Unlike the WMS screen, content is a fixed layout in a scroll view, and its slider and
        // spinners are looked up by id afterwards.
        return gen.setLayout(R.layout.map_wmts_settings)
    }

    override fun setupToolbar2(tb: DialogToolbar) {
        super.setupToolbar2(tb)

        // add disable button
        if (WmtsManager.instance.isActiveProvider(map?.id() ?: "")) {
            // Shown only while this map is the active provider; tapping clears the active
            // provider, shows a message and leaves the screen.
            tb.addMenuItem(0, R.drawable.ic_hide) { _: View ->
                    WmtsManager.instance.setActiveProvider(null)
                    ErrorLogger.show(R.string.disabled)

                    // close settings
                    activity?.onBackPressed()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup opacity
        map?.let {
            // When map is null, the elvis branch builds a lambda and invokes it right away with
            // the trailing parentheses to show the problem message.
            setupOpacitySlider(it, content.rootView)

        // or problem with map
        } ?: {
            content.loadingSwitcher!!.showInfo(0, PanelContent.Text(ResourceUtils.getString(R.string.problem_with_map_settings_desc)))
        }()
    }

    private fun setupOpacitySlider(map: WmtsMap, view: View) {
        // prepare slider
        val slider = view.findViewById(R.id.slider_opacity) as Slider
        // The layer alpha in the range 0 to 255 is shown as a percent; alpha 128 gives 128 * 100 /
        // 255, about 50.2.
        slider.setupSlider(mapProvider!!.paintHolder.alpha() * 100f / 255, 0f, 100f, 0f,
                object : SliderListener {

            override fun format(value: Float): String {
                // The value is cut to a whole number before formatting, so 50.7 is shown as 50
                // percent.
                return PercentFormatter().format(value.toInt().toFloat(), false)
            }

            override fun onStopTracking(slider: Slider) {
                // Integer math turns the percent back into alpha: a slider value of 50 gives 50 *
                // 255 / 100 = 127.
                mapProvider!!.setAlpha(slider.value.toInt() * 255 / 100, null, true)
                releaseMap()
            }
        })

        // setup layer/tileset spinners
        setupLayerSpinner(map)
        // Built after the layer spinner so it reflects the layer that is active when the screen
        // opens.
        setupTileSetSpinner(map)
    }

    private fun setupLayerSpinner(map: WmtsMap) {
        // setup layer spinner
        val spinner = content.rootView.findViewById(R.id.spinner_active_layer) as Spinner
        val items = mutableListOf<SpinnerItem>()
        var activeLayerPos = 0
        // activeLayerPos stays 0 when no layer equals the current one, so the first layer is then
        // selected.
        for (i in map.getContents()!!.layers.indices) {
            val layer = map.getContents()!!.layers[i] as WmtsLayer
            if (map.getLayer() == layer) {
                activeLayerPos = i
            }
            items.add(SpinnerItem(i) {
                setTitle(layer.title)
                value = layer
            })
        }
        spinner.adapter = ListSpinnerAdapter(requireActivity(), items)
        // The selection is set before the listener is attached, and the listener below also
        // returns early when the chosen layer is already active.
        spinner.setSelection(activeLayerPos)

        // set change listener
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // after change call, we need to find layer
                val layer = items[position].value as WmtsLayer
                if (map.getLayer() == layer) {
                    return
                }
                // A new layer always starts with its first tile matrix set id, then the tile set
                // spinner is rebuilt because its choices belong to the new layer.
                map.setActiveLayer(layer.identifier, layer.tileMatrixSetIds.first())
                setupTileSetSpinner(map)
                releaseMap()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun setupTileSetSpinner(map: WmtsMap) {
        // setup tile sets spinner
        val spinner = content.rootView.findViewById(R.id.spinner_active_tileset) as Spinner
        val items = mutableListOf<SpinnerItem>()
        var activeItemPos = 0
        // Lists the active layer's tile matrix set ids, each matched against the sets in the map
        // contents.
        for (i in map.getLayer()!!.tileMatrixSetIds.indices) {
            // find tile set
            val id = map.getLayer()!!.tileMatrixSetIds[i]
            val tileSet = map.getContents()!!.tileMatrixSets.find { it.identifier == id }
            if (tileSet == null) {
                Logger4.d("setSelectorActiveTileSet(), unable to find 'TileMatrixSet' with id: $id")
                // Ids with no matching set are logged and left out, so spinner positions can
                // differ from the index i.
                continue
            }

            // add to adapter
            if (tileSet == map.tileMatrixSet) {
                // Uses items.size rather than i because skipped ids shift positions: ids A, B, C
                // with B missing and C active give i = 2 but position 1.
                activeItemPos = items.size
            }
            items.add(SpinnerItem(i) {
                setTitle(tileSet.identifier)
                value = tileSet
            })
        }
        spinner.adapter = ListSpinnerAdapter(requireActivity(), items)
        spinner.setSelection(activeItemPos)

        // set change listener
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            // Keeps the current layer and only swaps its tile matrix set, then invalidates the
            // layer.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // get TileMatrixSet
                val tileSet = items[position].value as WmtsTileMatrixSet

                // and activate it
                map.setActiveLayer(map.getLayer()!!.identifier, tileSet.identifier)

                // release old map
                releaseMap()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // free memory
        releaseMap()
    }

    /**
     * Shared by every setting change and by onDestroy; it does nothing when no layer was resolved.
     */
    private fun releaseMap() {
        mapProvider?.invalidate()
    }
}
