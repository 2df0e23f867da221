/*
 * Keeps the user's shading-map settings: a master switch, one flag per map kind (online, personal,
 * vector), the shading type and a color palette path, all persisted through PrefsStore under fixed
 * keys. Map code asks isLayerEnabled or isAnyMapEnabled, which AND each per-kind flag with the
 * master switch. The nested ShadingMapsPage builds the dialog and writes every checkbox, radio and
 * palette change straight into the owning collector. onApplied then clears ShaderHolder and
 * refreshes the map so the changes show.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.compose.runtime.MutableState
import com.dradenia.locus.core.R
import common.CustomDialog as OptionDialog
import o.ScreenMetrics as PaddingHelper
import o.SpinnerItem as ThemeItem
import java.io.File
import java.util.Locale

/**
 * Settings for shading maps visualization
 */
class ShadingMapSettings : Collector(R.string.shading_maps, R.string.shading_maps_desc, "KEY_PREF_MAP_SHADING") {

    companion object {

        @Suppress("ConstPropertyName")
        const val VERSION = 8
    }

    // current settings for shading maps
    var shadingType: ShadingType = ShadingType.HILL_SHADING
        private set
    /**
     * Master switch; every per-kind check below only counts while this is true, and the page
     * disables the other controls while it is false.
     */
    val mainEnabled: MutableState<Boolean> = MutableValues.create(false)
    private var showOnlineMaps: Boolean = true
    private var showPersonalMaps: Boolean = true
    private var showVectorMaps: Boolean = true
    var colorPalette: String = "assets://various/coloring_dem_global.cpt"
        private set

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the defaults
     * above already hold when the prefs store is handed over here.
     */
    init {
        setPrefs(PrefsStore.getCustomPrefs())
    }

    /**
     * Each read passes the current field value as its default, so a key missing from the store
     * leaves that field unchanged.
     */
    override fun load(prefs: PrefsStore) {
        // read required values
        mainEnabled.value = prefs.read("KEY_B_MAP_SHADING_ON_OFF_ON", mainEnabled.value)
        showOnlineMaps = prefs.read("KEY_B_MAP_SHADING_MAPS_ONLINE", showOnlineMaps)
        showPersonalMaps = prefs.read("KEY_B_MAP_SHADING_MAPS_PERSONAL", showPersonalMaps)
        showVectorMaps = prefs.read("KEY_B_MAP_SHADING_MAPS_VECTOR", showVectorMaps)
        // The type is stored as its enum ordinal, so the declaration order of ShadingType is part
        // of the stored format; reordering the constants would change what saved values mean.
        shadingType = ShadingType.values()[prefs.read("KEY_I_MAP_SHADING_TYPE", shadingType.ordinal)]
        colorPalette = prefs.read("KEY_S_MAP_SHADING_COLOR_PALETTE", colorPalette)
    }

    /**
     * Writes the same six keys that load reads; a key renamed in only one of the two methods would
     * stop that value from surviving a restart.
     */
    override fun save(prefs: PrefsStore) {
        prefs.write("KEY_B_MAP_SHADING_ON_OFF_ON", mainEnabled.value)
        prefs.write("KEY_B_MAP_SHADING_MAPS_ONLINE", showOnlineMaps)
        prefs.write("KEY_B_MAP_SHADING_MAPS_PERSONAL", showPersonalMaps)
        prefs.write("KEY_B_MAP_SHADING_MAPS_VECTOR", showVectorMaps)
        prefs.write("KEY_I_MAP_SHADING_TYPE", shadingType.ordinal)
        prefs.write("KEY_S_MAP_SHADING_COLOR_PALETTE", colorPalette)
    }

    /**
     * A new page object is returned on each call; it reaches this collector through collector().
     */
    override fun createPage(host: PageHost): SettingsPage<*> {
        return ShadingMapsPage()
    }

    /**
     * Get summary of current settings.
     * @return current summary
     */
    override fun getSummary(): CharSequence {
        // Enabled needs both the master switch and at least one map kind, e.g. master on with all
        // three kind flags off still reports disabled.
        return if (mainEnabled.value && (showOnlineMaps || showPersonalMaps || showVectorMaps)) {
            ResourceUtils.get(R.string.enabled)
        } else {
            ResourceUtils.get(R.string.disabled)
        }
    }

    /**
     * ShaderHolder is invalidated before the map refresh is requested.
     */
    override fun onApplied() {
        ShaderHolder.invalidate()
        AppContext.mainActivity().refreshMap()
    }

    /**
     * Check if hill shader is enabled for online maps.
     * @return `true` if enabled, `false` otherwise
     */
    private fun isOnlineEnabled(): Boolean {
        return mainEnabled.value && showOnlineMaps
    }

    /**
     * Check if hill shader is enabled for personal maps.
     * @return `true` if enabled, `false` otherwise
     */
    fun isPersonalEnabled(): Boolean {
        return mainEnabled.value && showPersonalMaps
    }

    /**
     * Check if hill shader is enabled for vector maps.
     * @return `true` if enabled, `false` otherwise
     */
    private fun isVectorEnabled(): Boolean {
        return mainEnabled.value && showVectorMaps
    }

    /**
     * Get information if display of hillshading is possible.
     *
     * @return `true` if there is at least one option for hillshading
     */
    fun isAnyMapEnabled(): Boolean {
        return (isOnlineEnabled()
                || isPersonalEnabled()
                || isVectorEnabled())
    }

    /**
     * Get information if drawing shading map is enabled for specific
     * rendered map layer.
     *
     * @param layer layer to check
     * @return `true` if drawing is enabled for provided parameters
     */
    fun isLayerEnabled(layer: MapLayer): Boolean {
        // Online layers follow the online flag; local layers are split by their map file class;
        // any other layer type is never shaded.
        return when (layer) {
            is OnlineMapLayer -> {
                isOnlineEnabled()
            }

            is MapLayerLocal -> {
                val mf = layer.mapFile
                when {
                    // MapFileV3, MapFileV4 and FileMapSource files count as vector maps; every
                    // other local map file counts as a personal map.
                    mf is MapFileV3 || mf is MapFileV4
                            || mf is FileMapSource -> isVectorEnabled()
                    else -> isPersonalEnabled()
                }
            }

            else -> false
        }
    }

    /**
     * Shading type.
     */
    enum class ShadingType {
        /**
         * Hill shading.
         */
        HILL_SHADING,

        /**
         * Slope, typically 30°, 35° and 40°.
         */
        SLOPE,

        /**
         * Colored terrain.
         */
        COLORING,

        /**
         * Terrain slope aspect.
         */
        ASPECT
    }

    /**
     * Page for settings of shading maps.
     */

    class ShadingMapsPage : SettingsPage<ShadingMapSettings>(), View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

        /**
         * Read on each access, so page handlers always change the live collector rather than a
         * copy.
         */
        private val settings: ShadingMapSettings
            get() = collector()

        /**
         * All lateinit views are set in createContent; updateEnabledState, onClick and
         * onCheckedChanged touch them and so rely on createView having run first.
         */
        private lateinit var mainSwitch: MainSwitchHolder

        private lateinit var onlineCheck: CheckBox
        private lateinit var personalCheck: CheckBox
        private lateinit var vectorCheck: CheckBox

        private lateinit var hillshadingRadio: RadioButton
        private lateinit var slopeRadio: RadioButton
        private lateinit var aspectRadio: RadioButton
        private lateinit var colorRadio: RadioButton

        private lateinit var radioGroup: GeomTypeGroup
        private lateinit var paletteText: TextView

        override fun createView(state: Bundle?, collector: ShadingMapSettings): OptionDialog {
            return createContent(
                savedInstanceState = state,
                settings = collector
            )
        }

        /**
         * Inflates the layout, wires controls, loads current values into them and only then
         * attaches listeners, returning the finished dialog.
         */
        private fun createContent(
            savedInstanceState: Bundle?,
            settings: ShadingMapSettings
        ): OptionDialog {
            // create view
            val mainView = View.inflate(
                contentContext(),
                R.layout.pref_map_shading,
                null
            )

            // main switch
            mainSwitch = MainSwitchHolder(mainView)
            // bind() is called right after construction, before setChecked and setListener are
            // used on the holder.
            mainSwitch.bind()

            // online / personal / vector maps
            onlineCheck = mainView.findViewById<View>(R.id.checkbox_online_maps) as CheckBox
            personalCheck = mainView.findViewById<View>(R.id.checkbox_personal_maps) as CheckBox
            vectorCheck = mainView.findViewById<View>(R.id.checkbox_vector_maps) as CheckBox

            // hillshading options
            hillshadingRadio =
                mainView.findViewById<View>(R.id.radio_button_shading_hillshading) as RadioButton
            slopeRadio =
                mainView.findViewById<View>(R.id.radio_button_shading_slope) as RadioButton
            // The label gets the thresholds appended to the localized string, giving "<slopes> ( >
            // 30°, 35°, 40° )".
            slopeRadio.text = "${ResourceUtils.get(R.string.shading_maps_type_slopes)} ( > 30°, 35°, 40° )"
            aspectRadio =
                mainView.findViewById<View>(R.id.radio_button_shading_aspect) as RadioButton
            colorRadio =
                mainView.findViewById<View>(R.id.radio_button_shading_color) as RadioButton
            paletteText = mainView
                .findViewById<View>(R.id.text_view_shading_color_value) as TextView

            // Buttons are added in ShadingType declaration order so select(ordinal) matches, e.g.
            // ASPECT has ordinal 3 and picks the fourth added button, aspectRadio; colorRadio must
            // stay third for COLORING.
            radioGroup = GeomTypeGroup().apply {
                addButton(hillshadingRadio)
                addButton(slopeRadio)
                addButton(colorRadio)
                addButton(aspectRadio)
                select(settings.shadingType.ordinal)
                // Radio clicks are routed to onClick of this page.
                setOnClickListener(this@ShadingMapsPage)
            }

            // color palette
            updatePalette(settings.colorPalette)

            // binds aspect hint
            mainView.findViewById<ImageButton>(R.id.image_button_shading_aspect_hint)
                .setOnClickListener { v: View? -> showAspectHint(v) }

            // set values
            mainSwitch.setChecked(settings.mainEnabled.value)
            // Initial states are set before any listener is attached, so filling the views here
            // does not fire onCheckedChanged and write values back.
            onlineCheck.isChecked = settings.showOnlineMaps
            personalCheck.isChecked = settings.showPersonalMaps
            vectorCheck.isChecked = settings.showVectorMaps

            // update state
            updateEnabledState()

            // bind listener
            mainSwitch.setListener(this)
            // One handler serves the master checkbox and all three map checkboxes; it tells them
            // apart by comparing buttonView.
            onlineCheck.setOnCheckedChangeListener(this)
            personalCheck.setOnCheckedChangeListener(this)
            vectorCheck.setOnCheckedChangeListener(this)

            // build option dialog
            val builder = OptionDialog.Builder(contentContext(), true)
            builder.setTitleAndIcon(R.string.shading_maps, R.drawable.ic_map_shading)
            builder.setView(mainView, true)
            val dialog = builder.build()

            // final return
            return dialog
        }

        /**
         * Show information about slope and aspect.
         */
        private fun showAspectHint(view: View?) {
            // Builds a centered vertical layout, padded by the scaled value of 16 on every side,
            // to hold the slope/aspect legend image.
            val ll = LinearLayout(contentContext())
            ll.orientation = LinearLayout.VERTICAL
            ll.gravity = Gravity.CENTER
            val padding = PaddingHelper.value(16f).toInt()
            ll.setPadding(padding, padding, padding, padding)
            val imageView = ImageView(ll.context)
            imageView.setImageResource(R.drawable.var_legend_slope_aspect)
            // The legend image is sized to the scaled value of 256 in both width and height.
            ll.addView(imageView, PaddingHelper.value(256f).toInt(), PaddingHelper.value(256f).toInt())
            // Uses the host activity as context and the INFO dialog type, separate from the
            // settings dialog itself.
            OptionDialog.Builder(
                hostActivity() as Context,
                OptionDialog.Builder.Type.INFO
            )
                .setView(ll, false)
                .show()
        }

        /**
         * Update state of GUI.
         */
        private fun updateEnabledState() {
            // Only enablement changes here; the stored kind flags, type and palette keep their
            // values while the master switch is off.
            val enabled = settings.mainEnabled.value
            onlineCheck.isEnabled = enabled
            personalCheck.isEnabled = enabled
            vectorCheck.isEnabled = enabled
            radioGroup.setEnabled(enabled)
            paletteText.isEnabled = enabled
        }

        /**
         * Handle events from buttons.
         */
        override fun onClick(v: View) {
            // The type is written into the settings at once; clicks from unknown views return
            // early without refreshing the UI.
            when (v) {
                hillshadingRadio -> settings.shadingType = ShadingType.HILL_SHADING
                slopeRadio -> settings.shadingType = ShadingType.SLOPE
                aspectRadio -> settings.shadingType = ShadingType.ASPECT
                // Choosing coloring also opens the palette chooser; the type stays COLORING even
                // if that list is dismissed.
                colorRadio -> {
                    settings.shadingType = ShadingType.COLORING
                    showThemeChooser()
                }

                else -> return
            }
            updateEnabledState()
            refreshViews()
        }

        /**
         * Handle events from checkboxes.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Any other button returns early, skipping the enablement update and view refresh.
            when (buttonView) {
                mainSwitch.mainCheckBox() ->
                    settings.mainEnabled.value = isChecked

                onlineCheck ->
                    settings.showOnlineMaps = isChecked

                personalCheck ->
                    settings.showPersonalMaps = isChecked

                vectorCheck ->
                    settings.showVectorMaps = isChecked

                else -> return
            }
            updateEnabledState()
            refreshViews()
        }

        // color palette themes
        private fun showThemeChooser() {
            // The list starts with a header and the five built-in palettes, then adds storage
            // palettes under a second header.
            val items = ArrayList<ThemeItem>().apply {
                // internal themes
                add(ThemeItem.forResource(R.string.themes_internal))
                add(createItem("assets://various/coloring_dem_global.cpt"))
                add(createItem("assets://various/coloring_dem_lowland.cpt"))
                add(createItem("assets://various/coloring_dem_highland.cpt"))
                add(createItem("assets://various/coloring_dem_alps.cpt"))
                add(createItem("assets://various/coloring_dem_mountains.cpt"))

                // external themes
                val externalThemes = FileUtils2.listFiles(
                    dir = File(StorageRoot.root, "data/interpolators/")
                ) { file ->
                    when (FileUtils2.getExtension(file.name).lowercase(Locale.ROOT)) {
                        "cpt", "lcp" -> true
                        else -> false
                    }
                }
                // The external header is added only when at least one file matched, so an empty
                // folder shows only the built-in section.
                if (externalThemes.isNotEmpty()) {
                    add(ThemeItem.forResource(R.string.themes_external))
                    for (f in externalThemes) {
                        add(createItem(f.absolutePath))
                    }
                }
            }

            // create dialog
            val builder = OptionDialog.Builder(contentContext(), true)
                .setTitle(R.string.choose_theme)
            // The selected item is passed to onThemeSelected.
            OptionDialog.showList(builder, items) { item: ThemeItem ->
                onThemeSelected(item)
            }
        }

        /**
         * Stores the picked path through updatePalette, then invalidates ShaderHolder; the return
         * value is always true.
         */
        private fun onThemeSelected(item: ThemeItem): Boolean {
            val path = item.path!! as String
            updatePalette(path)
            ShaderHolder.invalidate()
            return true
        }

        /**
         * Items are built with id 0L; filePath is set only for storage files, while path always
         * holds the full string used later by onThemeSelected.
         */
        private fun createItem(path: String): ThemeItem {
            return ThemeItem(0L).apply {
                title = paletteName(path)
                if (!path.startsWith("assets://")) {
                    filePath = path
                }
                this.path = path
            }
        }

        /**
         * Invalid values are replaced by the global asset before both the collector and the label
         * are updated, so the two always show the same palette.
         */
        private fun updatePalette(value: String) {
            val validValue = if (value.isValid()) {
                value
            } else {
                "assets://various/coloring_dem_global.cpt"
            }
            settings.colorPalette = validValue
            paletteText.text = paletteName(validValue)
        }

        /**
         * The five built-in asset paths map to localized names; any other path is shown as the
         * name returned by FileUtils2.getFileName.
         */
        private fun paletteName(path: String): String {
            return when (path) {
                "assets://various/coloring_dem_alps.cpt" ->
                    ResourceUtils.get(R.string.alps)

                "assets://various/coloring_dem_highland.cpt" ->
                    ResourceUtils.get(R.string.highland)

                "assets://various/coloring_dem_lowland.cpt" ->
                    ResourceUtils.get(R.string.lowland)

                "assets://various/coloring_dem_global.cpt" ->
                    ResourceUtils.get(R.string.universal)

                "assets://various/coloring_dem_mountains.cpt" ->
                    ResourceUtils.get(R.string.mountains)

                else -> FileUtils2.getFileName(path)
            }
        }
    }
}
