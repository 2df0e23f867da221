/*
 * Keeps the map color setting: a master on/off flag, one of three modes (1 night mode, 2 low
 * contrast, 3 high contrast) and whether night mode follows the automatic dark map state. onLoad
 * and onSave move these three values in and out of a PrefBundle under matching keys. The nested
 * viewer builds a dialog with a toggle, three radio buttons and an auto checkbox, fills them from
 * the preference and writes the choices back on confirm. shouldApplyNightMode is polled at runtime
 * and, like onApply, sets the global refreshNeeded flag when the map must be redrawn.
 */
package o

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton

class MapColorModePreference : PreferenceItem(
    com.dradenia.locus.core.R.string.pref_map_color_mode,
    com.dradenia.locus.core.R.string.pref_map_color_mode_desc,
    "PREF_MAP_COLOR_MODE"
) {

    /**
     * Master switch: while false, both contrast getters and shouldApplyNightMode return false and
     * the summary reads disabled.
     */
    private var mapColorOn = false
    private var nightModeAuto = false
    /**
     * Mode codes are 1, 2 and 3, as read by getSummary and the viewer's radio mapping. Any other
     * value gives an empty summary and leaves no radio button selected.
     */
    private var colorMode = 1
    /**
     * Dark map state seen by the previous auto-mode call of shouldApplyNightMode. It starts true,
     * so a first call that reads false while night is allowed flags a refresh.
     */
    private var lastNightMode = true
    val isMapColorOn: Boolean
        get() = mapColorOn
    val isLowContrastEnabled: Boolean
        get() = mapColorOn && colorMode == 2
    val isHighContrastEnabled: Boolean
        get() = mapColorOn && colorMode == 3

    init {
        setStorage(PrefBundle.defaultNightModeAuto())
    }

    /**
     * Each read passes the current field as its default, so a missing key keeps the value already
     * in memory. The keys must stay identical to those in onSave or values will not round-trip.
     */
    protected override fun onLoad(prefs: PrefBundle) {
        mapColorOn = prefs.getValue("KEY_B_MAP_COLOR_MODE_ON", mapColorOn)
        colorMode = prefs.getValue("KEY_I_MAP_COLOR_MODE", colorMode)
        nightModeAuto = prefs.getValue("KEY_B_MAP_NIGHT_MODE_AUTO", nightModeAuto)
    }

    protected override fun onSave(prefs: PrefBundle) {
        prefs.putValue("KEY_B_MAP_COLOR_MODE_ON", mapColorOn)
        prefs.putValue("KEY_I_MAP_COLOR_MODE", colorMode)
        prefs.putValue("KEY_B_MAP_NIGHT_MODE_AUTO", nightModeAuto)
    }

    protected override fun onCreateView(prefContext: PrefContext): PreferenceViewer<*> {
        return MapColorModeViewer()
    }

    override fun onApply() {
        AppContext.settings().refreshNeeded = true
    }

    override fun getSummary(): CharSequence {
        if (!mapColorOn) {
            return ResHelper.getString(com.dradenia.locus.core.R.string.disabled)
        }
        when (colorMode) {
            1 -> return ResHelper.getString(com.dradenia.locus.core.R.string.pref_map_night_mode)
            2 -> return ResHelper.getString(com.dradenia.locus.core.R.string.low_contrast)
            3 -> return ResHelper.getString(com.dradenia.locus.core.R.string.high_contrast)
        }
        return ""
    }

    /**
     * Only mode 1 with the switch on can return true. With auto off it returns true at once and
     * leaves lastNightMode alone. Example with auto on: lastNightMode is true, isDarkMapEnabled()
     * returns false and night is allowed, so refreshNeeded is set, lastNightMode becomes false and
     * the method returns true.
     */
    fun shouldApplyNightMode(): Boolean {
        if (mapColorOn && colorMode == 1) {
            if (!nightModeAuto) {
                return true
            }
            // the automatic dark map state changed since the last check
            if (NightModeHelper.instance.isDarkMapEnabled() != lastNightMode && AppContext.isNightAllowed()) {
                AppContext.settings().refreshNeeded = true
            }
            // The record is updated even when night is not allowed, so a change seen then will not
            // trigger a refresh on a later call.
            lastNightMode = NightModeHelper.instance.isDarkMapEnabled()
            return !lastNightMode
        }
        return false
    }


    /**
     * The lateinit fields are set only in buildDialog, so refreshViews, onCheckedChanged and the
     * companion helpers must not run before it.
     */
    class MapColorModeViewer : PreferenceViewer<Any>(),
        CompoundButton.OnCheckedChangeListener {

        private lateinit var modeHolder: ModeGroupHolder
        private lateinit var nightModeButton: RadioButton
        private lateinit var nightModeAutoCheck: CheckBox
        private lateinit var radioGroup: GeomTypeGroup

        override fun createDialog(bundle: Bundle?, item: PreferenceItem?): PrefDialog {
            return buildDialog(bundle, item as MapColorModePreference)
        }

        protected fun buildDialog(bundle: Bundle?, pref: MapColorModePreference): PrefDialog {
            val v = View.inflate(
                getContext(),
                com.dradenia.locus.core.R.layout.pref_map_color_mode,
                null
            )
            modeHolder = ModeGroupHolder(v).apply {
                bind()
            }
            nightModeButton =
                v.findViewById<View>(com.dradenia.locus.core.R.id.radio_button_night_mode) as RadioButton
            nightModeAutoCheck =
                v.findViewById<View>(com.dradenia.locus.core.R.id.checkbox_night_mode_auto) as CheckBox
            val onLowContrast =
                v.findViewById<View>(com.dradenia.locus.core.R.id.radio_button_low_contrast) as RadioButton
            val onHighContrast =
                v.findViewById<View>(com.dradenia.locus.core.R.id.radio_button_high_contrast) as RadioButton

            // The toggle listener is registered after bind().
            modeHolder.setListener(this)
            // Buttons are added in the order night, low, high, so indexes 0, 1 and 2 match mode
            // codes 1, 2 and 3. The select calls below rely on this order.
            radioGroup = GeomTypeGroup().apply {
                addButton(nightModeButton)
                addButton(onLowContrast)
                addButton(onHighContrast)
                setOnSelectListener { onRadioSelected(this@MapColorModeViewer, it) }
            }
            nightModeAutoCheck.isChecked = pref.nightModeAuto
            when (pref.colorMode) {
                1 -> radioGroup.select(0)
                2 -> radioGroup.select(1)
                3 -> radioGroup.select(2)
            }
            modeHolder.setToggleChecked(pref.isMapColorOn)
            // Runs once to set initial enablement and to copy the toggle state into the
            // preference.
            refreshViews()
            val builder = PrefDialog.Builder(getContext(), true).apply {
                setTitle(com.dradenia.locus.core.R.string.pref_map_color_mode, com.dradenia.locus.core.R.drawable.ic_night_mode)
                setView(v, true)
                // The contrast buttons are passed in because only the night mode button is kept as
                // a field.
                setOnConfirm { onDialogConfirm(this@MapColorModeViewer, pref, onLowContrast, onHighContrast, it) }
            }
            return builder.build()
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Only the master toggle triggers a refresh; changes from other buttons are ignored
            // here.
            if (buttonView === modeHolder.toggleView()) {
                refreshViews()
            }
        }

        /**
         * When the toggle is on, the radio group is enabled and the auto checkbox is enabled only
         * while night mode is selected; when it is off, both are disabled. The preference's on/off
         * flag is written here on every refresh, not only on confirm.
         */
        private fun refreshViews() {
            val pref = currentPreference() as MapColorModePreference
            pref.mapColorOn = modeHolder.isToggleChecked
            if (modeHolder.isToggleChecked) {
                radioGroup.setEnabled(true)
                val button = radioGroup.selectedButton()
                nightModeAutoCheck.isEnabled = button === nightModeButton
                return
            }
            radioGroup.setEnabled(false)
            nightModeAutoCheck.isEnabled = false
        }

        companion object {

            /**
             * Keeps the auto checkbox usable only while the night mode button is selected.
             */
            private fun onRadioSelected(viewer: MapColorModePreference.MapColorModeViewer, view: View) {
                viewer.nightModeAutoCheck.isEnabled = view === viewer.nightModeButton
            }

            private fun onDialogConfirm(
                viewer: MapColorModePreference.MapColorModeViewer,
                pref: MapColorModePreference,
                onLowContrast: RadioButton,
                onHighContrast: RadioButton,
                dialog: DialogInterface
            ) {
                // If no button is selected, colorMode keeps its previous value.
                val button = viewer.radioGroup.selectedButton()
                if (button === viewer.nightModeButton) {
                    pref.colorMode = 1
                } else if (button === onLowContrast) {
                    pref.colorMode = 2
                } else if (button === onHighContrast) {
                    pref.colorMode = 3
                }
                // The auto flag is stored whichever mode is chosen.
                pref.nightModeAuto = viewer.nightModeAutoCheck.isChecked
                viewer.layoutViews()
            }
        }
    }

    companion object
}
