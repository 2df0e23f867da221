package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppContext
import shared.AppInfo
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import o.FileUtils
import shared.LayerWithSource
import shared.MapLayer
import shared.MapManager2
import shared.NumberParser
import shared.RadioGroupSet
import o.ResourceUtils
import shared.ShadingLayer
import o.SpinnerItem
import shared.StringChecks
import o.StringUtils

import shared.SwitchWrapper
import shared.VectorMapSource
import shared.VectorThemeSource
import shared.VectorTileSource
import java.io.File
import java.util.Locale

/**
 * Preference for map shading (hill shading, slopes or coloring).
 */
class PrefMapShading : BasePreference(
        R.string.shading_maps,
        R.string.shading_maps_desc,
        PREF_KEY_ID) {

    /**
     * Possible shading types.
     */
    enum class ShadingType {
        /**
         * Entry order is persisted: saveSettings stores the ordinal, and the dialog selects the
         * radio button at the same index, so reordering or inserting entries changes the meaning
         * of saved values and the button shown as selected.
         */
        HILL_SHADING,
        SLOPE,
        COLORING
    }

    /**
     * Current overall shading value
     */
    var shadingOn: Boolean = false
        public get() = field
        /**
         * The private setter is still reachable from the nested PrefDialog, which writes this flag
         * as the switch changes.
         */
        private set

    /**
     * Current shading map state.
     */
    private var mapsOnline = true
    private var mapsPersonal = true
    private var mapsVector = true

    /**
     * Selected shading type
     */
    var shadingType = ShadingType.HILL_SHADING
        private set

    /**
     * If shading type is COLORING, then this value refers
     * to source path of coloring scheme.
     */
    var colorPalette = COLOR_PALETTE_PATH_GLOBAL
        private set

    /**
     * Kotlin runs initializers and init blocks in declaration order, so the defaults above are
     * already set when loadSettings uses them as fallbacks.
     */
    init {
        // initialize values from settings
        initialize(AppSettings.getInstance())
    }

    /**
     * @return `true` if online maps shading is enabled
     */
    private fun isOnlineEnabled(): Boolean {
        return shadingOn && mapsOnline
    }

    /**
     * @return `true` if personal maps shading is enabled
     */
    fun isPersonalEnabled(): Boolean {
        return shadingOn && mapsPersonal
    }

    /**
     * @return `true` if vector maps shading is enabled
     */
    private fun isVectorEnabled(): Boolean {
        return shadingOn && mapsVector
    }

    /**
     * @return `true` if any shading (online/personal/vector) is enabled
     */
    fun isAnyEnabled(): Boolean {
        return isOnlineEnabled() || isPersonalEnabled() || isVectorEnabled()
    }

    /**
     * Get information if this shading should be applied for desired layer
     * @param layer layer to check
     * @return `true` if this shading is shaded for input layer
     */
    fun isShadedFor(layer: MapLayer?): Boolean {
        // The first matching branch wins, so ShadingLayer is tested before LayerWithSource; a null
        // layer or any other layer type is never shaded.
        return when (layer) {
            is ShadingLayer -> isOnlineEnabled()
            is LayerWithSource -> when (layer.source) {
                is VectorMapSource,
                is VectorThemeSource,
                is VectorTileSource -> isVectorEnabled()
                else -> isPersonalEnabled()
            }
            else -> false
        }
    }

    /**
     * @return short preference description, used for preference view
     */
    override fun getSummary(): CharSequence {
        // Same condition as isAnyEnabled(): with the master switch on but every map group
        // unchecked, the summary reads disabled.
        return if (shadingOn && (mapsOnline || mapsPersonal || mapsVector)) {
            ResourceUtils.getString(R.string.enabled)
        } else {
            ResourceUtils.getString(R.string.disabled)
        }
    }

    /**
     * Called immediately when new configuration has been applied.
     */
    override fun onApplied() {
        MapManager2.refreshContent()
        AppContext.getInstance().refreshMap()
    }

    /**
     * Load values from settings.
     */
    override fun loadSettings(settingsEx: AppSettings) {
        // shading
        shadingOn = settingsEx.getValue(PREF_KEY_SHADING_ON, shadingOn)

        // shading "maps to"
        mapsOnline = settingsEx.getValue(PREF_KEY_MAPS_ONLINE, mapsOnline)
        mapsPersonal = settingsEx.getValue(PREF_KEY_MAPS_PERSONAL, mapsPersonal)
        mapsVector = settingsEx.getValue(PREF_KEY_MAPS_VECTOR, mapsVector)

        // shading
        shadingType = ShadingType.values()[settingsEx.getValue(
                PREF_KEY_SHADING_TYPE, shadingType.ordinal)]
        // A missing key keeps the current field value, so a first load leaves the initializer
        // defaults; the stored path is not checked here, and only updatePaletteLabel replaces an
        // empty value with the global palette.
        colorPalette = settingsEx.getValue(
                PREF_KEY_COLOR_PALETTE_SOURCE, colorPalette)
    }

    /**
     * Save settings to the system.
     */
    override fun saveSettings(settingsEx: AppSettings) {
        // store "on/off" switch
        settingsEx.putValue(PREF_KEY_SHADING_ON, shadingOn)

        // store "maps to" switch
        settingsEx.putValue(PREF_KEY_MAPS_ONLINE, mapsOnline)
        settingsEx.putValue(PREF_KEY_MAPS_PERSONAL, mapsPersonal)
        settingsEx.putValue(PREF_KEY_MAPS_VECTOR, mapsVector)

        // store shading type
        settingsEx.putValue(PREF_KEY_SHADING_TYPE, shadingType.ordinal)
        settingsEx.putValue(PREF_KEY_COLOR_PALETTE_SOURCE, colorPalette)

    }

    /**
     * Create dialog for this preference.
     */
    override fun createDialog(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    /**
     * Controls write straight into the factory preference as they change, and each change re-runs
     * the enable/disable refresh.
     */
    class PrefDialog : PrefDialogUi<PrefMapShading>(),
            View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        // views
        private lateinit var onOffSwitch: SwitchWrapper
        private lateinit var onlineCheckBox: CheckBox
        private lateinit var personalCheckBox: CheckBox
        private lateinit var vectorCheckBox: CheckBox
        private lateinit var shadingGroup:  RadioGroupSet
        private lateinit var hillShadingButton: RadioButton
        private lateinit var slopeButton: RadioButton
        private lateinit var colorButton: RadioButton
        private lateinit var colorSourceView: TextView

        /**
         * Create content view.
         */
        override fun createContent(bundle: Bundle?, factory: PrefMapShading): DialogBuilder {
            // create content view
            val contentView = View.inflate(getAct(), R.layout.pref_map_shading, null)
            onOffSwitch = SwitchWrapper(contentView)
            onOffSwitch.setup()
            onlineCheckBox = contentView.findViewById(R.id.checkbox_online_maps)
            personalCheckBox = contentView.findViewById(R.id.checkbox_personal_maps)
            vectorCheckBox = contentView.findViewById(R.id.checkbox_vector_maps)
            hillShadingButton = contentView.findViewById(R.id.radio_button_shading_hillshading)
            slopeButton = contentView.findViewById(R.id.radio_button_shading_slope)
            slopeButton.text = ResourceUtils.getString(R.string.shading_maps_type_slopes) +
                    " ( > 30°, 35°, 40° )"
            colorButton = contentView.findViewById(R.id.radio_button_shading_color)
            colorSourceView = contentView.findViewById(R.id.text_view_shading_color_value)

            // prepare rest of views
            shadingGroup = RadioGroupSet()
            shadingGroup.addButton(hillShadingButton)
            shadingGroup.addButton(slopeButton)
            shadingGroup.addButton(colorButton)
            // Only correct while buttons are added in ShadingType order: hill shading 0, slope 1,
            // coloring 2.
            shadingGroup.setSelectedIndex(factory.shadingType.ordinal)
            shadingGroup.setOnClickListener(this)
            updatePaletteLabel(factory.colorPalette)
            // Views get their state before the listeners are attached below, so filling them does
            // not fire onCheckedChanged or write back into the preference.
            onOffSwitch.setChecked(factory.shadingOn)
            onlineCheckBox.isChecked = factory.mapsOnline
            personalCheckBox.isChecked = factory.mapsPersonal
            vectorCheckBox.isChecked = factory.mapsVector
            refreshViewDescription()

            // handle events
            onOffSwitch.setOnCheckedChangeListener(this)
            onlineCheckBox.setOnCheckedChangeListener(this)
            personalCheckBox.setOnCheckedChangeListener(this)
            vectorCheckBox.setOnCheckedChangeListener(this)

            // build dialog
            val b = CustomDialog.Builder(getAct(), true)
            b.setTitleWithIcon(R.string.shading_maps, R.drawable.ic_map_shading)
            b.setContentView(contentView, true)
            return b.create()
        }

        /**
         * Method used to refresh view
         */
        private fun refreshViewDescription() {
            // general state
            onlineCheckBox.isEnabled = factory.shadingOn
            personalCheckBox.isEnabled = factory.shadingOn
            vectorCheckBox.isEnabled = factory.shadingOn
            // The type choice and the palette label follow the master switch only; the map-group
            // checkbox values stay stored while disabled.
            shadingGroup.setEnabled(factory.shadingOn)
            colorSourceView.isEnabled = factory.shadingOn
        }

        /**
         * Single method that should be called when some RadioButton has been
         * clicked or unclicked.
         *
         * @param v view that has been clicked
         */
        override fun onClick(v: View) {
            // define state
            when (v) {
                hillShadingButton -> {
                    factory.shadingType = ShadingType.HILL_SHADING
                }

                slopeButton -> {
                    factory.shadingType = ShadingType.SLOPE
                }

                colorButton -> {
                    // COLORING is set before the chooser opens, so dismissing the chooser keeps
                    // COLORING with the previously stored palette.
                    factory.shadingType = ShadingType.COLORING

                    // show palette chooser
                    showPaletteChooser()
                }

                else -> {
                    // Clicks from any other view change nothing, so the refresh and logging are
                    // skipped.
                    return
                }
            }

            // refresh view
            refreshViewDescription()
            logState()
        }

        /**
         * Listener for all CheckBoxes onCheckChanged state.
         *
         * @param buttonView view that state has been changed
         * @param isChecked  current state
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // set state
            when (buttonView) {
                onOffSwitch.getCompoundButton() -> factory.shadingOn = isChecked
                onlineCheckBox -> factory.mapsOnline = isChecked
                personalCheckBox -> factory.mapsPersonal = isChecked
                vectorCheckBox -> factory.mapsVector = isChecked
                else -> return
            }

            // refresh view
            refreshViewDescription()
            logState()
        }

        /**
         * Display dialog with all possible values for shading palette
         */
        private fun showPaletteChooser() {
            // build item list
            val list = mutableListOf<SpinnerItem>()
            list.add(SpinnerItem.createHeader(R.string.themes_internal))
            list.add(createPaletteItem(COLOR_PALETTE_PATH_GLOBAL))
            list.add(createPaletteItem(COLOR_PALETTE_PATH_LOWLAND))
            list.add(createPaletteItem(COLOR_PALETTE_PATH_HIGHLAND))
            list.add(createPaletteItem(COLOR_PALETTE_PATH_ALPS))
            list.add(createPaletteItem(COLOR_PALETTE_PATH_MOUNTAINS))

            // add external themes
            val paletteFolder = File(AppInfo.rootDir,
                    "data/interpolators/")
            // Extensions are lowercased with Locale.ROOT so "CPT" or "LCP" match, and a
            // locale-specific case mapping cannot turn the extension into text that fails to
            // match.
            val paletteDefs = FileUtils.listFiles(paletteFolder,{ file ->
                val ext = FileUtils.getExtension(file.name).toLowerCase(Locale.ROOT)
                ext == "cpt" ||
                        ext == "lcp"
            })
            // The external header is added only when at least one palette file exists, so no empty
            // section is shown.
            if (paletteDefs.isNotEmpty()) {
                // visual division
                list.add(SpinnerItem.createHeader(R.string.themes_external))

                // add files
                for (oneFile in paletteDefs) {
                    // The absolute path is the item data; the click handler stores it as the
                    // palette source.
                    list.add(createPaletteItem(oneFile.absolutePath))
                }
            }

            // show dialog
            val builder = CustomDialog.Builder(getAct(), true)
                    .setTitle(R.string.choose_theme)
            DialogBuilder.showList(builder, list, object : DialogBuilder.OnItemClickListener {
                override fun onItemClick(it: SpinnerItem): Boolean {
                    // get selected palette path
                    val colorPalette = it.getData() as String

                    // change value
                    updatePaletteLabel(colorPalette)

                    // refresh maps
                    MapManager2.refreshContent()

                    return true
                }
            })
        }

        /**
         * Create spinner item for defined input parameters.
         * @param path path to palette
         * @return item for selection
         */
        private fun createPaletteItem(path: String): SpinnerItem {
            // Every item uses id 0; the chosen palette is read back from the item data, not from
            // the id.
            return SpinnerItem(0L).also {
                it.setName(getPaletteName(path))
                // Built-in palettes show only their name, while external files also show their
                // full path as description.
                if (!path.startsWith("assets://")) {
                    it.setDescription(path)
                }
                it.setData(path)
            }
        }

        /**
         * Update value in layout for specified palette ID.
         */
        private fun updatePaletteLabel(colorPalette: String?) {
            var colorPalette = colorPalette

            // check palette
            if (!StringUtils.hasText(colorPalette)) {
                // A null or blank path falls back to the global palette, so the stored value and
                // the label are never empty.
                colorPalette = COLOR_PALETTE_PATH_GLOBAL
            }

            // store value
            factory.colorPalette = colorPalette

            // update view
            colorSourceView.text = getPaletteName(colorPalette)
        }

        /**
         * Get readable name of palette defined by its path.
         */
        private fun getPaletteName(path: String): String {
            // Only exact built-in paths get a localized name; any other path goes through
            // NumberParser.generateName.
            return when (path) {
                COLOR_PALETTE_PATH_LOWLAND -> ResourceUtils.getString(R.string.lowland)
                COLOR_PALETTE_PATH_HIGHLAND -> ResourceUtils.getString(R.string.highland)
                COLOR_PALETTE_PATH_ALPS -> ResourceUtils.getString(R.string.alps)
                COLOR_PALETTE_PATH_GLOBAL -> ResourceUtils.getString(R.string.universal)
                COLOR_PALETTE_PATH_MOUNTAINS -> ResourceUtils.getString(R.string.mountains)
                else -> NumberParser.generateName(path)
            }
        }

    }

    companion object {

        // keys for preference persistence
        private const val PREF_KEY_ID = "KEY_PREF_MAP_SHADING"
        /**
         * These strings are the persisted setting keys; renaming one makes existing stored values
         * unreadable, so they fall back to defaults.
         */
        private const val PREF_KEY_SHADING_ON = "KEY_B_MAP_SHADING_ON_OFF_ON"
        private const val PREF_KEY_MAPS_ONLINE = "KEY_B_MAP_SHADING_MAPS_ONLINE"
        private const val PREF_KEY_MAPS_PERSONAL = "KEY_B_MAP_SHADING_MAPS_PERSONAL"
        private const val PREF_KEY_MAPS_VECTOR = "KEY_B_MAP_SHADING_MAPS_VECTOR"
        private const val PREF_KEY_SHADING_TYPE = "KEY_I_MAP_SHADING_TYPE"
        private const val PREF_KEY_COLOR_PALETTE_SOURCE = "KEY_S_MAP_SHADING_COLOR_PALETTE"

        // internal palette paths
        private const val COLOR_PALETTE_PATH_GLOBAL = "assets://various/coloring_dem_global.cpt"
        private const val COLOR_PALETTE_PATH_LOWLAND = "assets://various/coloring_dem_lowland.cpt"
        private const val COLOR_PALETTE_PATH_HIGHLAND = "assets://various/coloring_dem_highland.cpt"
        private const val COLOR_PALETTE_PATH_ALPS = "assets://various/coloring_dem_alps.cpt"
        private const val COLOR_PALETTE_PATH_MOUNTAINS = "assets://various/coloring_dem_mountains.cpt"
    }
}
