package o

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import java.io.InvalidObjectException
import app.Logger4

/**
 * Fragment that displays various WMS layer settings, to allow their custom setup.
 */
class WmsSettings : BaseFragment() {

    /** WMS provider based on current map configuration. */
    private var wmsProvider: WmsProvider? = null
    /**
     * Assigned only together with wmsProvider in onAttach, so it is non-null whenever wmsProvider
     * is.
     */
    private var offlineLayer: OfflineMapLayer? = null

    /** Flag that enables display of selected layers. */
    private var displayLayers: Boolean = true
    /** Flag that enables display of various setting fields. */
    private var displaySettings: Boolean = true

    /**
     * Fragment title.
     */
    override val title: CharSequence
        get() = if (!displayLayers) {
            // only settings are available
            ResourceUtils.getString(R.string.settings)
        } else {
            // layers are available
            ResourceUtils.getString(R.string.wms_layers)
        }

    override val iconRes: Int
        get() = if (!displayLayers) {
            // only settings are available
            R.drawable.ic_visibility
        } else {
            // layers are available
            R.drawable.ic_wms_layers
        }

    override val renderMode: FragmentView.Mode
        get() = FragmentView.Mode.INLINE

    companion object {
        const val MAX_LAYERS = 8
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        arguments?.let {
            try {
                // get current layer
                val sourceId = it.getString("KEY_S_MAP_PROVIDER_ID") ?: ""
                // Missing arguments give -1 and an empty id. Both fields stay null unless getLayer
                // returns a layer whose source is a MapFileLayer.
                val layerIndex = it.getInt("KEY_I_MAP_LAYER_INDEX", -1)
                MapCore.getMapProviderManager().getLayer(
                        sourceId, layerIndex)?.let { layer ->
                    (layer.source as? MapFileLayer)?.let { source ->
                        wmsProvider = source.wmsProvider
                        offlineLayer = layer
                    }
                }

                // get other arguments
                displayLayers = it.getBoolean("KEY_B_DISPLAY_LAYERS", displayLayers)
                // Absent keys keep the current values, so both flags default to true.
                displaySettings = it.getBoolean(
                        "KEY_B_DISPLAY_SETTINGS", displaySettings)
            } catch (e: InvalidObjectException) {
                val logger = LogCategory.default
                // The level check skips building the message when errors are filtered out.
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "onAttach($context)")
                }
            }
        }

        // check requested data
        if (offlineLayer == null || wmsProvider == null) {
            // Only logs here. onViewCreated handles the missing provider by showing a message.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "onAttach($context), unable to load provider for WmsSettings")
            }
        }
    }

    override fun onCreateIntent(builder: ContentBuilder, savedInstanceState: Bundle?): ContentHolder {
        return with (builder) {
            isEnabled = true
            mode = ContentBuilder.Type.RECYCLER_VIEW

            // return result
            createIntent()
        }
    }

    override fun onConfigure(actionBar: ToolbarActions) {
        super.onConfigure(actionBar)

        // add button that hides current map, if it is active
        val hasProvider = WmsManager.getInstance()
                .hasProvider(wmsProvider?.providerId ?: "")
        // The hide action is added only when the manager has this provider's id. With no provider,
        // the empty id is checked.
        if (hasProvider) {
            // hide map
            actionBar.addAction(0, R.string.hide, R.drawable.ic_hide, { v ->
                // disable WMS map
                WmsManager.getInstance().removeProvider(null)
                Toasts.showMessage(R.string.wms_map_disabled)

                // go back to main screen
                activity?.onBackPressed()
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // check correct provider
        val wmsProvider = wmsProvider
        // A local copy allows a smart cast. Without a provider the panel is never built.
        if (wmsProvider == null) {
            widgetHolder.script!!.showMessage(
                    ContentMessage.FromRes(R.string.problem_with_map_settings_desc))
            return
        }

        // inflate panel
        val rv = widgetHolder.getView()!! as RecyclerView
        // offlineLayer is non-null here because onAttach sets it together with wmsProvider.
        WmsSettingsPanel(requireActivity() as Activity, rv,
                wmsProvider, offlineLayer!!, displaySettings, displayLayers)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the reference to the provider taken from the layer in onAttach; the layer owns it.
        wmsProvider = null
    }
}
