/*
 * Lists vector map themes and, once one is chosen, lets the user pick one optional style layer and
 * toggle its sublayers. The base dialog gets built-in and external themes from the overrides here.
 * A click selects the theme on a background TaskRunner, and when that finishes the dialog goes
 * back, closes or shows the layer view, depending on the Action. The layer view pairs a spinner of
 * optional layers with a checkbox list that LayerSpinnerListener rebuilds for the chosen layer,
 * using the saved states. onInnerViewReady reads those checkboxes back and stores them under the
 * layer's id.
 */
package o

import app.ViewUtils

import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.sources.styles.gui.MapsForgeThemesBaseDialog
import java.util.Hashtable
import app.Logger4
import stubs.render.BuiltInThemes.Custom as ThemeDefault
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleLayer as LayerInfo
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu as ThemeLayers

internal class ThemeLayerSelector : MapsForgeThemesBaseDialog<ThemeLayers, MapVectorTheme>() {

    companion object {

        /**
         * Stored counterpart, default false, returned by getLoadingState when the host uses stored
         * layers.
         */
        private val layersKey = BooleanSetting("KEY_S_MAPSFORGE4_TV_LAYERS", false)
        /**
         * Session-only counterpart of layersKey. getLoadingState() chooses between the two, so both
         * must stay the same type.
         */
        private val layersTempKey = BooleanSetting("KEY_S_MAPSFORGE4_TV_LAYERS_TEMP", false)

        fun tempLayersKey(): BooleanSetting = layersTempKey
    }

    init {
        // Binds to the collector source as soon as an instance is constructed.
        bind(CollectorSource.collector(), null)
    }

    override fun createView(item: ThemeLayers): View = buildLayerView(item)

    /**
     * OFFER_LAYERS reaches the else branch in onFinished, which shows the layers or closes when
     * the theme has none.
     */
    override fun onItemClick(v: View, theme: LocalThemeManager.MapTheme) = onThemeChosen(theme, v, Action.OFFER_LAYERS)

    // -------------------------------------------------------------------------
    // MapsForgeThemesBaseDialog overrides
    // -------------------------------------------------------------------------

    override fun getLoadingState(): BooleanSetting = if ((themeHost() as MapVectorTheme).usesStoredLayers()) {
        // Chosen when the host keeps stored layers; otherwise the session-only key is used.
        layersKey
    } else {
        layersTempKey
    }

    /**
     * When the active setting is true and the host already has layers, the layer view opens
     * directly; otherwise the theme list is shown.
     */
    override fun showEmptyState() {
        val host = themeHost() as MapVectorTheme
        if (getLoadingState().resolveValue() && host.currentLayers() != null) {
            // If the theme id is unknown to LocalThemeManager, the localized generic vector theme
            // name is used.
            val themeId = LocalThemeManager.findTheme(host.themeId())?.name
                ?: ResourceUtils.get(R.string.map_vector_theme)
            // Reads currentLayers again; the condition above has just found it non-null.
            val nz = host.currentLayers()!!
            showContent(nz)
        } else {
            showVectorThemes()
        }
    }

    override fun getInternalThemes(): List<LocalThemeManager.MapTheme> = buildList {
        // Built-in themes are listed in this fixed order: hike/bike, ski, city, car.
        addAll(LocalThemeManager.findVectorThemes("THEME_V4_HIKE_BIKE"))
        addAll(LocalThemeManager.findVectorThemes("THEME_V4_SKI"))
        addAll(LocalThemeManager.findVectorThemes("THEME_V4_CITY"))
        addAll(LocalThemeManager.findVectorThemes("THEME_V4_CAR"))
    }

    override fun getExternalThemes(): List<LocalThemeManager.MapTheme> =
        LocalThemeManager.themesOfKinds(LocalThemeManager.ThemeVersion.V4, LocalThemeManager.ThemeVersion.FUTURE)

    override fun getThemeKey(): String = (themeHost() as MapVectorTheme).themeId()

    fun layerSummary(): String {
        val host = themeHost() as MapVectorTheme
        // A theme of type ThemeDefault gets an empty summary, and so does a host with no layers.
        // Otherwise the summary is the name of the layer stored under the current key.
        if (host.themeType() is ThemeDefault) return ""
        return host.currentLayers()?.let { nz ->
            layerName(nz.get(host.currentKey()), nz.fallbackKey())
        } ?: ""
    }

    fun onThemeChosen(
        theme: LocalThemeManager.MapTheme,
        view: View,
        action: Action,
    ) {
        // The loading indicator is shown before the background task starts. onFinished then
        // replaces it with the layer view, or it closes or goes back.
        loadingSwitcher.showLoading()
        val callback = object : TaskCallback {

            override fun doInBackground(task: TaskRunner) {
                (themeHost() as MapVectorTheme).selectTheme(theme.dataSource)
            }

            override fun onFinished() {
                when {
                    action == Action.BACK_ON_THEME_SELECTION ->
                        activity?.onBackPressed()

                    action == Action.CLOSE_ON_THEME_SELECTION ->
                        dismissSelf()

                    else -> {
                        val nz = (themeHost() as MapVectorTheme).currentLayers()
                        if (nz != null) {
                            val logger = LogCategory.default
                            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(null, LogFormatter.format(logger, null), "selectTheme($theme) done, offer layers")
                            }
                            // The layer view is built only while the fragment is still attached,
                            // because the task can finish after the fragment is gone.
                            if (isAdded && activity != null) showContent(nz)
                        } else {
                            val logger = LogCategory.default
                            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(null, LogFormatter.format(logger, null), "selectTheme($theme) done, no layers, close")
                            }
                            dismissSelf()
                        }
                    }
                }
            }
        }
        TaskRunner(callback, null).execute()
    }

    // -------------------------------------------------------------------------
    // Layer view building
    // -------------------------------------------------------------------------

    fun buildLayerView(layers: ThemeLayers): View {
        // Spinner entries come only from optional layers; the sublayers of the selected one fill
        // the overlay container.
        val view = View.inflate(activity, R.layout.layout_vector_map_theme_set, null) as LinearLayout
        val spinner = view.findViewById<Spinner>(R.id.spinner_layers)
        val inline = view.findViewById<SubheaderView>(R.id.subheader_overlays)
        val layout = view.findViewById<LinearLayout>(R.id.linear_layout_overlays)

        val layerList = ArrayList<LayerInfo>()
        for (key in layers.layers.keys) {
            val nv: LayerInfo = layers.get(key)
            if (nv.isOptional) layerList.add(nv)
        }

        var selectedIndex = 0
        val currentKey = (themeHost() as MapVectorTheme).currentKey()

        val labels = ArrayList<CharSequence>()
        for (nv in layerList) {
            labels.add(layerName(nv, layers.fallbackKey()))
            // labels has the same order as layerList, so a label's index is also its layer's
            // index. For example, with optional layers A, B and C and current key B, selectedIndex
            // is 1. With no match it stays 0, and if ids repeat the last match wins.
            if (nv.id == currentKey) selectedIndex = labels.size - 1
        }

        // The listener is given selectedIndex so it can tell the selection made at build time from
        // later user changes.
        SpinnerHelper.setupSpinner(
            spinner,
            labels.toTypedArray(),
            "",
            LayerSpinnerListener(layerList, this, labels, spinner, inline, selectedIndex, layout, layers),
        )
        spinner.setSelection(selectedIndex)
        return view
    }

    /**
     * Name lookup order is the preferred-key parameter, then the value for the fallback key [fallbackKey],
     * then the raw id.
     */
    private fun layerName(layer: LayerInfo, fallbackKey: String): String {
        // The preferred key is the app's language code; for example, with code "de" a param under
        // "de" wins. Whichever value is picked is passed through ResourceUtils.resolve.
        val languageCode = LanguageSettings.languageCode()
        var fallback: String? = null
        for (key in layer.params.keys) {
            if (key == languageCode) {
                fallback = layer.params[key]
                break
            }
        }
        if (fallback == null) fallback = layer.valueFor(fallbackKey) ?: layer.id
        return ResourceUtils.resolve(fallback!!)
    }

    override fun onInnerViewReady(view: View) {
        // Returns early when the view has no overlay container. The container's tag is the layer
        // that bindLayer last bound.
        val layout = view.findViewById<LinearLayout>(R.id.linear_layout_overlays) ?: return
        val nv = layout.tag as LayerInfo
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "confirmStyleMenu($view)")
        }
        val selections = Hashtable<String, Boolean>()
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            // Only CheckBox children are read; each one's tag is its sublayer id, set in
            // bindLayer, and it maps to its checked state.
            if (child is CheckBox) {
                val childId = child.tag as String
                selections[childId] = child.isChecked
            }
        }
        val e = themeHost() as MapVectorTheme
        // Stores the selection under the bound layer's id, and savedLayers reads it back when the
        // layer is bound again.
        e.storeLayerSelection(nv.id, selections)
    }

    // -------------------------------------------------------------------------
    // Spinner listener
    // -------------------------------------------------------------------------

    class LayerSpinnerListener(
        private val layerList: ArrayList<LayerInfo>,
        private val selector: ThemeLayerSelector,
        private val labels: ArrayList<CharSequence>,
        private val spinner: Spinner,
        private val inline: SubheaderView,
        private val selectedIndex: Int,
        private val container: LinearLayout,
        private val themeLayers: ThemeLayers,
    ) : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // position indexes layerList directly, since the spinner labels were built in the same
            // order.
            val o1 = layerList[position]
            bindLayer(o1)
            // The spinner and its subheader are hidden for ThemeDefault themes or when there is at
            // most one layer to choose from.
            if ((selector.themeHost() as MapVectorTheme).themeType() is ThemeDefault || labels.size <= 1) {
                spinner.visibility = View.GONE
                inline.visibility = View.GONE
            }
            // Only a position other than the one set at build time schedules a refresh, so the
            // initial selection does not cause one.
            if (position != selectedIndex) selector.scheduleRefresh()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}

        private fun bindLayer(layer: LayerInfo) {
            // Old checkboxes are unbound before the container is retagged and filled, so no rows
            // from the previous layer remain.
            ViewUtils.unbindViews(container, false)
            container.tag = layer
            val theme = selector.themeHost() as MapVectorTheme
            val hashtable: Hashtable<String, Boolean> = theme.savedLayers(layer.id)
            for (child in layer.children()) {
                val view = View.inflate(selector.activity, R.layout.view_simple_checkbox, null) as CheckBox
                view.tag = child.id
                view.text = selector.layerName(child, themeLayers.fallbackKey())
                val saved = hashtable[child.id]
                // A sublayer with no saved state starts checked.
                view.isChecked = saved ?: true
                // The selector itself receives every checkbox change.
                view.setOnCheckedChangeListener(selector)
                container.addView(view)
            }
        }
    }
}
