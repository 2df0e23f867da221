package o

import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import java.util.ArrayList
import java.util.Hashtable
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.sources.styles.gui.MapsForgeThemesBaseDialog
import o.LocalThemeManager.MapTheme as ThemeInfo
import o.LocalThemeManager.ThemeVersion as ThemeKind
import o.LocalThemeManager.ThemeLocation as ThemeSource
import stubs.render.BuiltInThemes.Custom as ThemeCategoryExtra
import app.Logger4
import o.BooleanSetting as StringPref
import o.ResourceUtils as ThemeNames
import o.SpinnerHelper as SpinnerUtils
import o.TaskCallback as BackgroundTaskCallback
import o.TaskRunner as BackgroundTask
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleLayer as VectorLayer
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu as VectorMapTheme

class ThemeStyleMenuDialog : MapsForgeThemesBaseDialog<VectorMapTheme, MapThemeManager>() {

    init {
        // themes of version 3 maps are set by their one manager, whatever map is shown
        bind(MapThemeManager.instance, null)
    }

    private fun mapThemeManager(): MapThemeManager = factory

    // VECTOR STYLE

    override fun getLoadingState(): StringPref {
        // Themes that support styles use the persistent key. Others use the temporary key.
        return if ((mapThemeManager() as MapThemeManager).isThemeSupportingStyles()) keyLayers else keyLayersTemp
    }

    override fun showEmptyState() {
        // Layers are shown only when the style key is set and a theme is loaded. In every other
        // case they are cleared.
        if (getLoadingState().value() && (mapThemeManager() as MapThemeManager).currentTheme() != null) {
            val info = LocalThemeManager.findTheme((mapThemeManager() as MapThemeManager).currentThemeId())
            val name = info?.name ?: ThemeNames.getString(R.string.map_vector_theme)

            val op = (mapThemeManager() as MapThemeManager).currentTheme()!!
            showContent(op)
            return
        }
        showVectorThemes()
    }

    override fun getInternalThemes(): List<ThemeInfo> {
        return mutableListOf<ThemeInfo>().apply {
            // The list follows the order of these four categories.
            addAll(LocalThemeManager.themesFor("THEME_HIKE_BIKE"))
            addAll(LocalThemeManager.themesFor("THEME_SKI"))
            addAll(LocalThemeManager.themesFor("THEME_CITY"))
            addAll(LocalThemeManager.themesFor("THEME_CAR"))
        }
    }

    override fun getExternalThemes(): List<ThemeInfo> {
        return LocalThemeManager.themesOfKinds(ThemeKind.V3, ThemeKind.V3_EXTENDED)
    }

    override fun getThemeKey(): String {
        return (mapThemeManager() as MapThemeManager).currentThemeId()
    }

    fun getSelectedThemeStyleName(): String? {
        val id = (mapThemeManager() as MapThemeManager).currentThemeId()
        // Internal themes have no style name to show.
        if (LocalThemeManager.findTheme(id)?.source == ThemeSource.INTERNAL) {
            return ""
        }

        // get theme
        return (mapThemeManager() as MapThemeManager).currentTheme()?.let { op ->
            // get current layer
            val lastLayerId = (mapThemeManager() as MapThemeManager).currentStyle()
            op.getLayer(lastLayerId)?.let { oo ->
                // get name of the layer
                getThemeNameFor(oo, op.defaultStyle())
            } ?: run {
                // The stored style id matches no layer of the current theme. This is reported with
                // its ids, and an empty name is shown.
                ErrorReporter.getInstance().report("MapsForgeV3ThemesDialog", "getSelectedThemeStyleName(), no layer") { params ->
                    params.put("themeId", getThemeKey())
                    params.put("styleMenu", op.name())
                    params.put("styleMenuLastLayerId", (mapThemeManager() as MapThemeManager).currentStyle())
                }
                ""
            }
        } ?: ""
    }

    override fun onItemClick(v: View, theme: ThemeInfo) = onSelectTheme(theme, v, Action.OFFER_LAYERS)

    fun onSelectTheme(info: ThemeInfo, view: View?, action: Action) {
        loadingSwitcher.dismissAll()
        BackgroundTask(
            object : BackgroundTaskCallback {
                private var selectionFailed = false
                override fun doInBackground(task: BackgroundTask) {
                    // Theme selection runs off the UI thread. The result is kept so onPostExecute
                    // can stop when selection fails.
                    selectionFailed = !(mapThemeManager() as MapThemeManager).selectTheme(view, info)
                }
                override fun onPostExecute() {
                    if (selectionFailed) {
                        return
                    }
                    when {
                        action === Action.BACK_ON_THEME_SELECTION -> activity?.onBackPressed()
                        action === Action.CLOSE_ON_THEME_SELECTION -> dismissSelf()
                        else -> {
                            // offer styles or close dialog
                            val op = (mapThemeManager() as MapThemeManager).currentTheme()
                            if (op != null) {
                                Logger4.d("selectTheme($info) done, offer layers")
                                // Layers are offered only when supported and while an activity is
                                // still attached.
                                if (isAdded && activity != null) {
                                    showContent(op)
                                }
                            } else {
                                Logger4.d("selectTheme($info) done, no layers, close")
                                dismissSelf()
                            }
                        }
                    }
                }
            }, null).run()
    }

    override fun createView(op: VectorMapTheme): View {
        // get inflater
        val layout = View.inflate(activity, R.layout.layout_vector_map_theme_set, null) as LinearLayout
        val spin = layout.findViewById<View>(R.id.spinner_layers) as Spinner
        val subheader = layout.findViewById<View>(R.id.subheader_overlays) as SubheaderView
        val overlays = layout.findViewById<View>(R.id.linear_layout_overlays) as LinearLayout

        // get all layers
        val layers = ArrayList<VectorLayer>()
        // Hidden layers are skipped, so spinner positions index this list, not op.layers().
        for (layerName in op.layers().keys) {
            val layer = op.layerFor(layerName)
            if (layer.isVisible) {
                layers.add(layer)
            }
        }

        // get all names
        var lastLayerIndex = 0
        val lastLayerId = (mapThemeManager() as MapThemeManager).currentStyle()
        val names = ArrayList<CharSequence>()
        for (layer in layers) {
            names.add(getThemeNameFor(layer, op.defaultStyle()))
            if (layer.id() == lastLayerId) {
                lastLayerIndex = names.size - 1
            }
        }
        val layerNames: Array<CharSequence> = names.toTypedArray()

        // setup layers spin
        SpinnerUtils.setItems(spin, layerNames, "", object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                showLayerStyles(layers[position])

                // hide spinner for extra category or if there is only one layer
                if ((mapThemeManager() as MapThemeManager).currentCategory() is ThemeCategoryExtra
                    || names.size <= 1) {
                    spin.setVisibility(View.GONE)
                    subheader.setVisibility(View.GONE)
                }

                // notify only if other than the last layer is selected
                if (position != lastLayerIndex) {
                    scheduleRefresh()
                }
            }

            private fun showLayerStyles(oo: VectorLayer) {
                overlays.removeAllViews()
                // The tag is how onLayersConfirmed learns which layer the checkboxes belong to.
                overlays.tag = oo
                val hashtable = (mapThemeManager() as MapThemeManager).stylesFor(oo.id())
                for (styleTemp in oo.styleList()) {
                    val cb = View.inflate(activity, R.layout.view_simple_checkbox, null) as CheckBox
                    // The style id goes in the tag because onLayersConfirmed uses it as the key of
                    // the saved map.
                    cb.tag = styleTemp.id()
                    cb.text = getThemeNameFor(styleTemp, op.defaultStyle())
                    val style = hashtable[styleTemp.id()]
                    // A style with no saved value starts checked, so a layer that has never been
                    // confirmed shows every style as enabled.
                    cb.isChecked = style ?: true
                    cb.setOnCheckedChangeListener(this@ThemeStyleMenuDialog)
                    overlays.addView(cb)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })
        spin.setSelection(lastLayerIndex)
        return layout
    }

    /**
     * Store checked styles of the currently shown layer.
     */
    override fun onInnerViewReady(view: View) {
        // get parent view
        val overlays = view.findViewById<LinearLayout>(R.id.linear_layout_overlays) ?: return

        // get current layer
        val layer = overlays.tag as VectorLayer
        Logger4.d("confirmStyleMenu($view)")

        // collect styles values
        val styles = Hashtable<String, Boolean>()
        // Only CheckBox children are read. Each one adds its tag (a style id) and its checked
        // state to the map saved for the tagged layer.
        for (i in 0 until overlays.childCount) {
            if (overlays.getChildAt(i) is CheckBox) {
                val cb = overlays.getChildAt(i) as CheckBox
                styles[cb.tag as String] = cb.isChecked
            }
        }
        (mapThemeManager() as MapThemeManager).saveStyle(layer.id(), styles)
    }

    /**
     * Get display name for specific layer.
     * @param layer layer to search
     * @param styleMenu used style menu for searching
     * @return layer name
     */
    private fun getThemeNameFor(layer: VectorLayer, styleMenu: String): String {
        val defaultKey = ThemeNameKeys.DEFAULT_KEY
        var name: String? = null

        // first search for name under the default key
        nameLoop@ for (key in layer.styles().keys) {
            if (key == defaultKey) {
                name = layer.styles()[key]
                break@nameLoop
            }
        }

        // check style
        if (name == null) {
            name = layer.styleFor(styleMenu)
            // fall back to the layer id
            if (name == null) {
                name = layer.id()
            }
        }
        return ThemeNames.normalize(name)
    }

    companion object {

        private val keyLayers = StringPref("KEY_S_MAPSFORGE3_TV_LAYERS", false)

        val keyLayersTemp = StringPref("KEY_S_MAPSFORGE3_TV_LAYERS_TEMP", false)

        /** Whether the layers were shown last, for themes without styles (reset when the screen opens from the settings). */
        fun refreshState(): StringPref = keyLayersTemp
    }
}

// The style menu of a version 3 theme under the names this screen uses.

/** Ids of the theme's layers (with the layers). */
private fun VectorMapTheme.layers(): Map<String, VectorLayer> = getLayers()

/** The layer [id]. */
private fun VectorMapTheme.layerFor(id: String): VectorLayer = getLayer(id)

/** Language of the titles a layer has at least. */
private fun VectorMapTheme.defaultStyle(): String = getDefaultLanguage()

/** Id of the style menu. */
private fun VectorMapTheme.name(): String = getId()

private fun VectorLayer.id(): String = getId()

/** The layer's overlays, each one shown or hidden on its own. */
private fun VectorLayer.styleList(): List<VectorLayer> = getOverlays()

/** Titles of the layer by language code. */
private fun VectorLayer.styles(): Map<String, String> = getTitles()

/** Title of the layer in the language [language] (else in the theme's own). */
private fun VectorLayer.styleFor(language: String): String? = getTitle(language)
