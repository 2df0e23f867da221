/*
 * Shows and edits the settings of one map layer whose source is WMTS based: its opacity, the
 * active provider layer and that layer's tile matrix set. onAttach resolves the provider and the
 * layer from the fragment arguments and stores them in two fields that every later step reads.
 * onViewCreated either binds the controls or shows a problem message when nothing was resolved.
 * Each control writes its change back to the provider or the layer, then calls notifyLayerChanged
 * to refresh them. The tile set spinner depends on the provider's active layer, so it is rebuilt
 * whenever the layer spinner changes that layer.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import java.io.InvalidObjectException
import app.Logger4

class WmtsSettings: BaseMapSettingsFragment() {
    companion object {
        const val MAX_LAYERS = 8
    }

    //-------------------------
    // Member variables
    //-------------------------

    private var provider: WmtsProvider? = null
    /**
     * Set together in onAttach, and only when the layer's source is a VectorMapLayer, so both are
     * either null or non-null.
     */
    private var layer: MapLayer? = null

    //-------------------------
    // Inherited methods
    //-------------------------

    override fun getDisplayMode(): ViewMode {
        return ViewMode.INLINE
    }

    override fun getTitle(): CharSequence {
        // Falls back to the WMTS type label while no provider was resolved.
        return provider?.name ?: Type.WMTS.label
    }

    override fun getLayoutRes(): Int {
        return R.drawable.ic_wmts_layers
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val args = arguments
        if (args != null) {
            try {
                // A missing id becomes an empty string and a missing index becomes -1; both are
                // passed to getMapLayer unchanged.
                val id = args.getString("KEY_S_MAP_PROVIDER_ID") ?: ""
                val index = args.getInt("KEY_I_MAP_LAYER_INDEX", -1)
                val mapLayer = AppContext3.mapProviders().getMapLayer(id, index)
                if (mapLayer != null) {
                    // only WMTS based sources provide the settings handled here
                    val source = mapLayer.source as? VectorMapLayer
                    if (source != null) {
                        provider = source.wmtsProvider
                        layer = mapLayer
                    }
                }
            } catch (e: InvalidObjectException) {
                val logger = LogCategory.default
                // Logs only when the default category's minimum priority is at or below ERROR.
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "onAttach($context)")
                }
            }
        }
        // Covers both a thrown exception and a layer that is missing or not WMTS based; the
        // fragment still opens and onViewCreated shows the problem message.
        if (layer == null || provider == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "onAttach($context), unable to load map for WmtsSettings")
            }
        }
    }

    override fun onCreateSettings(support: SettingsBuilder, savedInstanceState: Bundle?): SettingsLayout? {
        // CONFIGURE: settings layout
        support.setEnabled(true)
        support.setMode(SettingsBuilder.Mode.SCROLL_VIEW)
        return support.addLayout(R.layout.map_wmts_settings)
    }

    override fun onCreateHeader(header: ScreenHeader) {
        super.onCreateHeader(header)

        // ADD: header actions
        val manager = WmtsMapSource.instance
        val name: String = provider?.selectedName ?: ""
        if (manager.isSupported(name)) {
            // The hide action clears the selected WMTS source, shows a toast and leaves the
            // screen.
            header.addAction(0, R.string.hide, R.drawable.ic_hide) { _: View ->
                WmtsMapSource.instance.selected = null
                ToastHelper.show(R.string.disabled)
                layerController?.onBackPressed()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // SETUP: opacity
        if (provider != null) {
            // A non-null provider implies a non-null layer, so the layer!! calls inside
            // setupOpacity hold.
            setupOpacity(provider!!, viewHolder.boundView)
        } else {
            viewHolder.emptyView!!.showMessage(ScreenState.ProblemMessage(R.string.problem_with_map_settings_desc))
        }
    }

    //-------------------------
    // Setup methods
    //-------------------------

    private fun setupOpacity(wmts: WmtsProvider, view: View) {
        // SETUP: layer opacity slider
        view.findViewById<Slider>(R.id.slider_opacity).bind(layer!!.opacity.value, max = 100f, listener = object: ValueListener {
            override fun formatValue(value: Float): String {
                // The slider value is cut to an integer before it is formatted as a percentage.
                return PercentFormat.format(value.toInt())
            }

            override fun onStopTrackingTouch(view: Slider) {
                // Opacity is stored only when the drag ends, so each drag causes one refresh.
                layer!!.setOpacity(view.value.toInt(), null)
                notifyLayerChanged()
            }
        })

        // SETUP: available layers spinner
        fillLayerSpinner(wmts)
        // SETUP: active tileset spinner
        fillTileSetSpinner(wmts)
    }

    private fun fillLayerSpinner(wmts: WmtsProvider) {
        val spinner: Spinner = viewHolder.boundView.findViewById(R.id.spinner_active_layer)
        val options: MutableList<ListOption> = mutableListOf()
        var initial = 0
        val providerLayers = wmts.contents!!
        for (i in providerLayers.layerList.indices) {
            // The option key i equals the spinner position, so the selected position maps back to
            // the same layer.
            val providerLayer = wmts.contents!!.layerList[i] as WmtsLayer
            // If the active layer is not in the list, initial stays 0.
            if (providerLayer == wmts.activeLayer) {
                initial = i
            }
            // ADD: to available layers list
            options.add(ListOption(i) { next: ListOption ->
                next.key = providerLayer.id
                next.value = providerLayer
            })
        }
        spinner.adapter = OptionSpinnerAdapter(requireActivityContext(), options)
        spinner.setSelection(initial)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>?, view: View?, selected: Int, id: Long) {
                val selection = options[selected].value!! as WmtsLayer
                // The spinner also reports its initial selection, and this check stops that report
                // from resetting the layer's tile set.
                if (wmts.activeLayer != selection) {
                    // A new layer starts on its first tile set, or on null if it has none, and the
                    // tile set spinner is rebuilt for it.
                    wmts.select(selection.name, selection.tileSets.firstOrNull())
                    fillTileSetSpinner(wmts)
                    notifyLayerChanged()
                }
            }

            override fun onNothingSelected(adapter: AdapterView<*>?) {
                // NOP
            }
        }
    }

    private fun fillTileSetSpinner(wmts: WmtsProvider) {
        val spinner: Spinner = viewHolder.boundView.findViewById(R.id.spinner_active_tileset)
        val options: MutableList<ListOption> = mutableListOf()
        var initial = 0
        val activeLayer = wmts.activeLayer!!

        // LOAD: tile matrix sets for chosen layer
        for (i in activeLayer.tileSets.indices) {
            // Resolved by a linear search of the provider's tile matrix sets by identifier.
            val tileSetId = wmts.activeLayer!!.tileSets[i]

            // LOAD: corresponding tile matrix set details
            var tileSet: TileMatrixSetHandler? = null
            for (next in wmts.contents!!.tileMatrixSets) {
                if (next.identifier == tileSetId) {
                    tileSet = next
                    break
                }
            }

            // CHECK: have we successfully loaded set details?
            if (tileSet == null) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                            "setSelectorActiveTileSet(), unable to find 'TileMatrixSet' with id: $tileSetId")
                }
                // Unresolved ids are skipped, so there can be fewer options than tile set ids.
                continue
            }

            // CHECK: is this tile set active in parent layer?
            if (tileSet == wmts.activeTileSet) {
                // Uses options.size rather than i because skipped ids shift spinner positions: if
                // tileSets[0] is unresolved and tileSets[1] is active, initial is 0.
                initial = options.size
            }

            // ADD: to available tile matrix set options
            options.add(ListOption(i) { next: ListOption ->
                next.key = tileSet.identifier
                next.value = tileSet
            })
        }
        spinner.adapter = OptionSpinnerAdapter(requireActivityContext(), options)
        spinner.setSelection(initial)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapter: AdapterView<*>?, view: View?, selected: Int, id: Long) {
                val selection = options[selected].value!! as TileMatrixSetHandler
                // There is no equality check here, so the initial selection selects the same
                // identifier again and causes a refresh.
                wmts.select(wmts.activeLayer!!.name, selection.identifier)
                notifyLayerChanged()
            }

            override fun onNothingSelected(adapter: AdapterView<*>?) {
                // NOP
            }
        }
    }

    //-------------------------
    // Lifecycle methods
    //-------------------------

    override fun onResume() {
        super.onResume()

        // UPDATE: on currently selected layer and tile matrix set
        notifyLayerChanged()
    }


    //-------------------------
    // Internal helper methods
    //-------------------------

    private fun notifyLayerChanged() {
        // Refreshes the provider first, then the layer, then tells the layer's renderer that
        // something changed.
        provider?.refresh()
        layer?.refresh()
        layer?.renderer?.changed()
    }
}
