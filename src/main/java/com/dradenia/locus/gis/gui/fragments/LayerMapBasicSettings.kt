/*
 * Shows an inline settings dialog for one map layer, with opacity, blend mode and, when available,
 * map theme controls. onAttach resolves the layer from the ID stored by createArguments in the
 * current project and keeps its map source in mapLayerData. createContent must run after that,
 * because it reads mapLayerData and shows an info panel instead of controls when it is null. Each
 * control writes its change straight back to that map source through MapLayerUtils or
 * MapThemeHelper.
 */
package com.dradenia.locus.gis.gui.fragments

import android.content.Context
import android.os.Bundle
import android.widget.Spinner
import com.dradenia.android.library.core.gui.DialogFragment2
import com.dradenia.android.library.core.gui.DialogFragmentEx
import com.dradenia.locus.core.gis.R
import o.LayerMapBasic as LayerMap
import o.ActivityProvider as A
import o.BaseActivity as ActivityBase
import o.ContentBuilder
import o.ContentHolder
import o.InfoTextView
import o.MapLayer
import common.MapLayerUtils
import o.LocalThemeManager as MapThemeHelper
import o.MapThemeListView
import o.PanelContent
import o.ProjectManager
import o.SpinnerItem
import com.google.android.material.slider.Slider
import app.PercentFormatter as SliderFormat
import o.SliderFormatter as SliderListener
import o.hide
import o.ResourceUtils
import o.setupSlider

/**
 * Simple fragment/screen that holds basic settings for Map layers.
 */
class LayerMapBasicSettings : DialogFragment2() {

    // fragment title
    override fun getLogTag(): CharSequence
        = ResourceUtils.getString(R.string.settings)

    override fun logState(): Int
        = R.drawable.ic_visibility

    override fun getDefaultDisplayStyle(): DialogFragmentEx.DisplayStyle
        = DialogFragmentEx.DisplayStyle.INLINE

    // map layer instance
    private var mapLayerData: MapLayer? = null

    // slider for the layer opacity
    private lateinit var sOpacity: Slider

    /**
     * Fails fast with an exception when the fragment was created without arguments.
     */
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)

        // get arguments
        val args = arguments
        if (args == null) {
            throw IllegalArgumentException("Missing arguments")
        }

        // get map layer instance
        mapLayerData = ProjectManager.get().currentProject()?.let { project ->
            val mapId = args.getString(KEY_S_MAP_LAYER_ID) ?: ""
            project.getLayer(mapId)?.let { layer ->
                (layer as? LayerMap)?.let {
                    return@let it.getMapSource()
                }
            }
        }
    }

    override fun createContent(gen: ContentBuilder, inst: Bundle?): ContentHolder {
        // create base view
        gen.hasToolbar = true
        val res = gen.inflate(R.layout.layer_map_basic_fragment)

        // check map
        val mapLayerData = mapLayerData
        // The early return means that the slider, spinner and theme callbacks below are only
        // created when mapLayerData is set, so their later `!!` reads rely on that.
        if (mapLayerData == null) {
            res.loadingSwitcher!!.showInfo(
                R.drawable.ic_map,
                PanelContent.Text(ResourceUtils.getString(R.string.problem_with_map)),
                PanelContent.Text(ResourceUtils.getString(R.string.problem_with_map_settings_desc))
            )
            return res
        }
        val settings = mapLayerData.paintHolder

        // setup opacity
        sOpacity = res.findViewById(R.id.slider_opacity)
        // Converts the stored 0–255 alpha into a 0–100 slider value, for example alpha 128 becomes
        // 128 * 100 / 255 ≈ 50.2.
        sOpacity.setupSlider(settings.alpha() * 100f / 255,
            valueTo = 100f, formatter = object: SliderListener {
                override fun format(value: Float): String {
                    // Truncates the value to a whole number before formatting, so 50.2 is shown as
                    // 50.
                    return SliderFormat().format(value.toInt().toFloat(), false)
                }

                // Opacity is applied only when the user releases the slider, passing the
                // whole-number percent value.
                override fun onStopTracking(slider: Slider) {
                    MapLayerUtils.setOpacity(this@LayerMapBasicSettings.mapLayerData!!, slider.value.toInt())
                }

            })

        // setup blend mode
        val spinnerBlendMode: Spinner = res.findViewById(R.id.spinner_blend_mode)
        // Preselects the layer's current blend mode and applies each newly chosen mode to the map
        // source.
        MapLayerUtils.setupBlendSpinner(spinnerBlendMode, settings.mode) { blendMode ->
            MapLayerUtils.setBlendMode(this@LayerMapBasicSettings.mapLayerData!!, blendMode)
        }

        // setup map theme
        val ivHeader: InfoTextView = res.findViewById(R.id.subheader_map_theme)
        val lvMapTheme: MapThemeListView = res.findViewById(R.id.liv_map_theme)
        setupThemeSection(ivHeader, lvMapTheme)
        return res
    }

    /**
     * Setup theme section if theme is available.
     */
    private fun setupThemeSection(ivHeader: InfoTextView, lvMapTheme: MapThemeListView) {
        // Stays false unless checkLayer returns an item, and that decides whether the section is
        // hidden below.
        var isAnySet = false

        // set theme
        val menuItem = MapThemeHelper.checkLayer(mapLayerData!!, MapThemeHelper.CheckType.STYLE_AND_LAYER)
        menuItem?.let {
            isAnySet = true

            // setup list with default values
            lvMapTheme.setupFromItem(SpinnerItem(0) { setTitle(it.message) })

            // setup menu
            lvMapTheme.setMenuItem(R.drawable.ic_arrow_simple_right) {
                    // The cast throws if the main activity is not a BaseActivity.
                    val activity = A.getMainActivity() as ActivityBase
                    MapThemeHelper.openStyleExtra(activity, selectedThemeLayer = mapLayerData!!)
            }
        }

        if (!isAnySet) {
            ivHeader.hide()
            lvMapTheme.hide()
        }
    }

    companion object {

        // key for the ID of the map layer in arguments
        private const val KEY_S_MAP_LAYER_ID = "KEY_S_MAP_LAYER_ID"

        /**
         * Stores the layer ID under the same key that onAttach reads back.
         */
        fun createArguments(layer: LayerMap): Bundle {
            val args = Bundle()
            args.putString(KEY_S_MAP_LAYER_ID, layer.getId())
            return args
        }
    }
}
