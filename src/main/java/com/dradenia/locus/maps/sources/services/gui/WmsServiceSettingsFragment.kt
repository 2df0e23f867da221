/*
 * Builds an inline dialog fragment for the settings of one WMS map. onAttach resolves the service
 * from the argument id and keeps it only if a matching layer is also found in the map content, so
 * both fields end up set or both stay null. The display flags, also read from the arguments,
 * choose the header text and icon and are passed to a list adapter that onViewCreated binds to the
 * recycler view content. The toolbar gets a hide action only while this service is the active
 * provider, and onDestroy invalidates the layer.
 */
package com.dradenia.locus.maps.sources.services.gui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.core.gui.DialogFragment2
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.R
import java.io.InvalidObjectException
import o.AppContext
import o.ContentBuilder
import o.ContentHolder
import o.ContentToolbar as DialogToolbar
import o.ErrorLogger
import o.WmsSettingsPanel as LayerListAdapter
import o.WmsService as MapItem
import o.WmsProvider as MapManager
import o.MapLayer as MapSource
import o.PanelContent
import o.ResourceUtils
import app.Logger4

/**
 * Fragment with settings for WMS map.
 *
 * @constructor Default constructor.
 */
class WmsServiceSettingsFragment : DialogFragment2() {
    // mapProvider for returned map
    private var mapProvider: MapSource? = null
    // settings ref
    private var settings: MapItem? = null

    // command to display layers
    private var displayLayers = true
    // command to display settings
    private var displaySettings = true

    // ********
    // ********    INIT SCREEN VALUES
    // ********

    override fun getDefaultDisplayStyle(): DialogFragmentEx.DisplayStyle = DialogFragmentEx.DisplayStyle.INLINE

    /**
     * Returns the settings string when layers are not displayed, otherwise the WMS layers string;
     * the icon in logState follows the same flag.
     */
    override fun getLogTag(): CharSequence? {
        return if (!displayLayers) {
            ResourceUtils.getString(R.string.settings)
        } else {
            ResourceUtils.getString(R.string.wms_layers)
        }
    }

    override fun logState(): Int {
        return if (!displayLayers) {
            R.drawable.ic_visibility
        } else {
            R.drawable.ic_wms_layers
        }
    }

    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // load map provider
        arguments?.let {
            try {
                val mapKey = it.getString("KEY_S_MAP_PROVIDER_ID") ?: ""
                MapManager.instance.getMap(mapKey)?.let { provider ->
                    // Only a WMS map shown on the map fills both fields, and always together.
                    AppContext.mapContent().findLayer(provider.id())?.let {
                        settings = provider
                        mapProvider = it
                    }
                }

                // Both flags keep their default of true unless the arguments carry a value, so a
                // fragment started without these keys shows layers and settings.
                displayLayers = it.getBoolean("KEY_B_DISPLAY_LAYERS", displayLayers)
                displaySettings = it.getBoolean("KEY_B_DISPLAY_SETTINGS", displaySettings)
            } catch (e: InvalidObjectException) {
                e.printStackTrace()
            }
        }
        // A missing map is only logged here; onViewCreated checks settings again and shows a
        // problem message instead of building the list.
        if (mapProvider == null || settings == null) {
            Logger4.d("onAttach($ctx), unable to load provider for WmsSettings")
        }
    }

    override fun createContent(gen: ContentBuilder, savedInstanceState: Bundle?): ContentHolder {
        // apply content
        gen.setFillWidth(true)
        // Uses a recycler view scroll type because the layer list adapter is attached to the
        // content view cast to RecyclerView.
        gen.setScrollType(ContentBuilder.ScrollType.RECYCLER_VIEW)
        return gen.build()
    }

    override fun setupToolbar2(tb: DialogToolbar) {
        super.setupToolbar2(tb)

        // add hide item
        if (MapManager.instance.isActiveProvider(settings?.id() ?: "")) {
            // Added only when this service is the active provider; tapping it clears the active
            // provider, shows a message and closes the screen through back navigation.
            tb.addMenuItem(0, R.drawable.ic_hide) { _: View ->
                    MapManager.instance.setActiveProvider(null)
                    ErrorLogger.show(R.string.wms_map_disabled)
                    activity?.onBackPressed();
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // check contents
        if (settings == null) {
            // Returning here keeps the adapter below from being built, whose settings!! and
            // mapProvider!! depend on the pair set together in onAttach.
            content.loadingSwitcher!!.showInfo(0, PanelContent.Text(ResourceUtils.getString(R.string.problem_with_map_settings_desc)))
            return
        }

        // init layer list adapter
        LayerListAdapter(requireActivity(), content.getContent() as RecyclerView,
                settings!!, mapProvider!!, displaySettings, displayLayers)
    }

    /**
     * The layer was found in the shared map content in onAttach, so it is invalidated here when
     * the fragment goes away.
     */
    override fun onDestroy() {
        super.onDestroy()

        // free memory
        mapProvider?.invalidate()
    }
}
