/*
 * Shows the MapsForge V3 theme picker: a list of built-in and external themes and, once a theme
 * with a style menu is picked, a layer spinner with overlay checkboxes. A click runs the style
 * model's selectTheme in a TaskRunner task. Its post-execute step then either stops there, shows
 * the layer view, or closes the screen. The layer view stores the chosen layer in the overlay
 * panel's tag and each overlay id in its checkbox's tag. onInnerViewReady reads both back to save
 * that layer's overlay states.
 */
package com.dradenia.locus.maps.sources.styles.gui

import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import com.dradenia.android.library.core.gui.CoreActivity
import com.dradenia.locus.core.R
import java.util.Hashtable
import o.AnimationUtils
import o.AppSettings
import o.BasePreference
import o.InfoTextView
import o.KeyboardHelper
import common.LanguageHelper
import common.MapsForgeV3Model
import common.SettingsKey
import common.SpinnerHelper
import o.TaskCallback
import o.TaskRunner
import common.ThemeRegistry
import o.ResourceUtils
import common.startLoading
import common.stopLoading
import org.mapsforge.android.maps.rendertheme.XmlRenderThemeStyleLayer
import org.mapsforge.android.maps.rendertheme.XmlRenderThemeStyleMenu
import org.mapsforge.map.themeBase.Themes
import app.Logger4

/**
 * Class for handling styles for MapsForge maps.
 */
class MapsForgeV3ThemesDialog : MapsForgeThemesBaseDialog<XmlRenderThemeStyleMenu, MapsForgeV3Model>() {

    /**
     * Only one of these two keys is in use at a time, chosen by getLoadingState from the model's
     * isMultiLayer flag.
     */
    companion object {
        /**
         * Key for storing when is loading for multi layers activated.
         */
        private val layersKey = SettingsKey("KEY_S_MAPSFORGE3_TV_LAYERS", false)

        /**
         * Key for storing when is loading for multi layers temporary activated.
         */
        val tempLayersKey = SettingsKey("KEY_S_MAPSFORGE3_TV_LAYERS_TEMP", false)
    }

    init {
        setup(AppSettings.mapsForgeV3ThemePref() as BasePreference, null)
    }

    override fun getLoadingState(): SettingsKey {
        // A multi-layer model reads the persistent flag; any other model reads the temporary one.
        return if (getStyleModel().isMultiLayer) layersKey else tempLayersKey
    }

    override fun showEmptyState() {
        // The layer view is shown only when the active flag is true and the model already holds a
        // style menu; otherwise the theme list is shown.
        if (getLoadingState().value() && getStyleModel().styleMenu() != null) {
            showContent(getStyleModel().styleMenu()!!)
        } else {
            showVectorThemes()
        }
    }

    override fun getInternalThemes(): List<ThemeRegistry.Theme> {
        // Built-in themes are gathered in a fixed order: hike/bike, ski, city, then car; entries
        // are appended as returned, without removing duplicates.
        val list = ArrayList<ThemeRegistry.Theme>()
        list.addAll(ThemeRegistry.themesFor("THEME_HIKE_BIKE"))
        list.addAll(ThemeRegistry.themesFor("THEME_SKI"))
        list.addAll(ThemeRegistry.themesFor("THEME_CITY"))
        list.addAll(ThemeRegistry.themesFor("THEME_CAR"))
        return list
    }

    override fun getExternalThemes(): List<ThemeRegistry.Theme> {
        // Only external themes tagged V3 or V3_EXTENDED are offered here.
        return getModel().filterThemes(ThemeRegistry.Version.V3, ThemeRegistry.Version.V3_EXTENDED)
    }

    override fun getThemeKey() = getStyleModel().themeKey()

    override fun onItemClick(view: View, theme: ThemeRegistry.Theme) {
        // The loading indicator starts before the task, and every branch of onPostExecute stops it
        // again.
        refreshViewDescription2().startLoading()
        val task = object : TaskCallback {
            /**
             * Set when the theme could not be selected, [onPostExecute] then only stops loading.
             */
            private var cancelled = false

            override fun doInBackground(task: TaskRunner) {
                val selected = getStyleModel().selectTheme(view, theme)
                // A failed selection is remembered here so that the post-execute step can skip the
                // menu handling.
                cancelled = !selected
            }

            override fun onPostExecute() {
                // On failure the dialog stays open with the theme list, and only the loading
                // indicator is cleared.
                if (cancelled) {
                    refreshViewDescription2().stopLoading()
                    return
                }

                // A non-null menu means the theme has layers; they are shown only if canShowLayers
                // allows it, otherwise the dialog just stays open.
                val menu = getStyleModel().styleMenu()
                if (menu != null) {
                    Logger4.d("selectTheme($theme) done, offer layers")
                    refreshViewDescription2().stopLoading()
                    if (canShowLayers()) {
                        showContent(menu)
                    }
                } else {
                    Logger4.d("selectTheme($theme) done, no layers, close")
                    // With no layers the screen is closed in a posted block: it pops the back
                    // stack when one exists, else falls back to onBackPressed.
                    KeyboardHelper.post {
                        // close dialog of style
                        refreshViewDescription2().stopLoading()
                        val activity = hostActivity as CoreActivity
                        if (activity.hasBackStack()) {
                            activity.popBackStack()
                        } else {
                            activity.onBackPressed()
                        }
                    }
                }
            }
        }
        TaskRunner(task, null).execute()
    }

    /**
     * Create view for style menu.
     *
     * @return style menu view.
     */
    override fun createView(menu: XmlRenderThemeStyleMenu): View {
        // initialize layout view
        val viewContainer: LinearLayout = View.inflate(hostActivity, R.layout.layout_vector_map_theme_set, null) as LinearLayout

        val layerSpinner = viewContainer.findViewById<Spinner>(R.id.spinner_layers)
        val subheader = viewContainer.findViewById<InfoTextView>(R.id.subheader_overlays)
        val overlaysPanel = viewContainer.findViewById<LinearLayout>(R.id.linear_layout_overlays)
        val postTitles: ArrayList<CharSequence> = ArrayList()
        val layers: ArrayList<XmlRenderThemeStyleLayer> = ArrayList()
        // Only visible layers are kept, in the key order of menu.layers; hidden layers get no
        // spinner entry.
        menu.layers.keys.forEach { key ->
            menu.getLayer(key).let {
                if (it.isVisible) {
                    layers.add(it)
                }
            }
        }
        // Index of the model's selected layer among the visible ones; it stays 0 when no visible
        // layer matches.
        var currentLayer = 0
        val selectedLayer = getStyleModel().selectedLayerId()
        layers.map { layer ->
            resolveLayerTitle(layer, menu.defaultLanguage).apply {
                postTitles.add(this)
            }
            // Titles and layers are built in the same order, so the index is the current title
            // count minus one. For example, with visible layers A, B, C and B selected, the index
            // is 1.
            if (layer.id == selectedLayer) {
                currentLayer = postTitles.size - 1
            }
        }

        SpinnerHelper.setupSpinner(layerSpinner, postTitles.toTypedArray(), "", object: AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parentView: AdapterView<*>, selectedView: View?, position: Int, id: Long) {
                // A spinner position indexes layers directly, because postTitles was filled in the
                // same order.
                val layer = layers[position]
                applyLayer(layer)
                // no layer selection for Locus themes or a single layer
                if (getStyleModel().currentDefinition() is Themes.LocusThemeDefinition || postTitles.size <= 1) {
                    layerSpinner.visibility = View.GONE
                    subheader.visibility = View.GONE
                }
                // A refresh is scheduled only for a layer other than the one selected when the
                // view was built. Re-selecting the initial position causes no refresh.
                if (position != currentLayer) {
                    scheduleRefresh()
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {}

            private fun applyLayer(layer: XmlRenderThemeStyleLayer) {
                // The old checkboxes are removed first. The panel tag then records the layer whose
                // overlays follow, which onInnerViewReady relies on.
                AnimationUtils.removeAllViews(overlaysPanel, false)
                overlaysPanel.tag = layer

                // setup overlays
                val overlayStates = getStyleModel().overlayStates(layer.id)
                layer.overlays.forEach {
                    val checkBox = View.inflate(hostActivity, R.layout.view_simple_checkbox, null) as CheckBox
                    checkBox.tag = it.id
                    checkBox.text = resolveLayerTitle(it, menu.defaultLanguage)
                    // A box is unchecked only when its stored state is explicitly false. An
                    // overlay id missing from the map shows as checked.
                    checkBox.isChecked = overlayStates[it.id] != false
                    // The dialog itself receives every checkbox change.
                    checkBox.setOnCheckedChangeListener(this@MapsForgeV3ThemesDialog)
                    overlaysPanel.addView(checkBox)
                }
            }
        })
        // Preselects the model's layer; the listener then fills the overlay panel for it.
        layerSpinner.setSelection(currentLayer)

        return viewContainer
    }

    override fun onInnerViewReady(view: View) {
        (view.findViewById(R.id.linear_layout_overlays) as LinearLayout?)?.let {
            // The tag was set by applyLayer, so it names the layer whose checkboxes are currently
            // in the panel.
            val layer: XmlRenderThemeStyleLayer = it.tag as XmlRenderThemeStyleLayer
            val tag = "confirmStyleMenu($view)"
            Logger4.d(tag)

            // get states of all overlays from dialog
            val layerStates = Hashtable<String, Boolean>()
            // Non-checkbox children are skipped; each checkbox's tag holds its overlay id, so the
            // map goes from overlay id to checked state.
            for (i in 0..(it.childCount - 1)) {
                if (it.getChildAt(i) is CheckBox) {
                    val checkBox: CheckBox = it.getChildAt(i) as CheckBox
                    layerStates[checkBox.tag as String] = checkBox.isChecked
                }
            }

            val model = getStyleModel()
            // The states are saved under the layer id, matching the lookup applyLayer does with
            // overlayStates.
            model.saveOverlayStates(layer.id, layerStates)
        }
    }

    /**
     * A title keyed by the device's current language code wins. Otherwise getTitle is used with
     * the menu's default language. Either way the text goes through ResourceUtils.getS. For
     * example, with current language "de" and titles for "en" and "de", the "de" title is used.
     */
    private fun resolveLayerTitle(layer: XmlRenderThemeStyleLayer, lang: String): String {
        val lCode = LanguageHelper.currentLanguage()
        val value: String? = layer.titles.keys.firstOrNull {
            it == lCode
        }?.let { layer.titles[it] }
        return ResourceUtils.getS(value ?: layer.getTitle(lang))
    }

}
