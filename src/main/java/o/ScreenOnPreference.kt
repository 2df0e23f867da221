/*
 * Decides whether the current activity window should keep the screen on, and provides a settings
 * page to edit that choice. Five values (a master switch, an always/specify mode and three
 * conditions) are loaded from and saved to AppSettings under fixed keys. The nested Holder writes
 * the user's changes directly into those fields on the preference instance. After apply or
 * refresh, setHighlight resolves the top activity's window and, on the UI thread, evaluates
 * isScreenOn to add or clear FLAG_KEEP_SCREEN_ON.
 */
package o

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import com.dradenia.locus.core.R
import app.Logger4

class ScreenOnPreference : PreferenceItem(
    R.string.pref_always_screen_on,
    R.string.pref_always_screen_on_desc,
    "KEY_DIA_ALWAYS_SCREEN_ON") {

    // always on
    private var alwaysOn: Boolean = false
    /**
     * Mode index matching the radio button order: 0 keeps the screen on unconditionally, 1 defers
     * to the three condition flags below.
     */
    private var choose: Int = 0

    // specify options
    private var gpsOn: Boolean = false
    /**
     * Like gpsOn and powerOn, this flag is consulted by isScreenOn only when choose is 1.
     */
    private var guideOn: Boolean = false
    private var powerOn: Boolean = false

    init {
        setStore(AppSettings.getStore())
    }

    /**
     * Returns true when the master switch is on and either the mode is 0 or at least one enabled
     * condition currently holds; for example, with choose 1, only powerOn set and no power
     * connected, every check falls through and the result is false.
     */
    private fun isScreenOn(): Boolean {
        // check if show
        if (!alwaysOn) {
            return false
        }

        // always on
        if (choose == 0) {
            return true
        }

        // specify options
        if (gpsOn) {
            if (GpsSourceManager.isStarted) {
                return true
            }
        }
        if (guideOn) {
            // Guidance state is read only while the service is running, so AppContext.get() is not
            // queried otherwise.
            if (AppContext.isServiceRunning()) {
                if (AppContext.get().isGuidanceActive) {
                    return true
                }
            }
        }
        if (powerOn) {
            if (DeviceStateMonitor.get().isPowerConnected) {
                return true
            }
        }

        // nothing
        return false
    }


    override fun loadValues(creators: AppSettings) {
        // Each current field value is passed as the default, so a missing key leaves that field
        // unchanged.
        alwaysOn = creators.getValue("KEY_B_ALWAYS_SCREEN_ON", alwaysOn)
        choose = creators.getValue("KEY_I_ALWAYS_SCREEN_ON_CHOOSE", choose)
        gpsOn = creators.getValue("KEY_B_ALWAYS_SCREEN_ON_GPS_ON", gpsOn)
        guideOn = creators.getValue("KEY_B_ALWAYS_SCREEN_ON_GUIDE_ON", guideOn)
        powerOn = creators.getValue("KEY_B_ALWAYS_SCREEN_ON_POWER_ON", powerOn)
    }

    /**
     * Keys must match those in loadValues exactly, or saved values will not be read back.
     */
    override fun saveValues(creators: AppSettings) {
        creators.setValue("KEY_B_ALWAYS_SCREEN_ON", alwaysOn)
        creators.setValue("KEY_I_ALWAYS_SCREEN_ON_CHOOSE", choose)
        creators.setValue("KEY_B_ALWAYS_SCREEN_ON_GPS_ON",gpsOn)
        creators.setValue("KEY_B_ALWAYS_SCREEN_ON_GUIDE_ON", guideOn)
        creators.setValue("KEY_B_ALWAYS_SCREEN_ON_POWER_ON", powerOn)
    }

    /**
     * Re-evaluates the window flag right after settings are applied, so the new choice takes
     * effect on the visible activity.
     */
    override fun onApply() {
        setHighlight()
    }

    override fun createHolder(parent: PreferenceContainer): PreferenceViewHolder<*> {
        return Holder()
    }

    @SuppressLint("InflateParams")
    class Holder : PreferenceViewHolder<ScreenOnPreference>(), CompoundButton.OnCheckedChangeListener {

        private lateinit var optionRow: ToggleRow
        private lateinit var radioGroup: RadioGroupHelper
        private lateinit var radioAlways: RadioButton
        private lateinit var radioSpecify: RadioButton
        private lateinit var gpsCheck: CheckBox
        private lateinit var guideCheck: CheckBox
        private lateinit var powerCheck: CheckBox

        /**
         * Builds the page content, copies the stored values into the controls and applies enabled
         * states before attaching listeners, so those initial assignments do not reach this
         * holder's handlers.
         */
        override fun onCreateView(bundle: Bundle?, pref: ScreenOnPreference): PreferenceView {
            val d = pref

            // inflate content
            val contentV = View.inflate(requireContext(), R.layout.pref_always_screen_on, null)

            // prepare option row
            optionRow = ToggleRow(contentV)
            optionRow.bind()

            // prepare views
            radioGroup = RadioGroupHelper()
            radioAlways = contentV.findViewById(R.id.radio_button_always)
            radioGroup.addButton(radioAlways)
            radioSpecify = contentV.findViewById(R.id.radio_button_specify)
            radioGroup.addButton(radioSpecify)
            gpsCheck = contentV.findViewById(R.id.checkbox_gps_on)
            guideCheck = contentV.findViewById(R.id.checkbox_guide_on)
            powerCheck = contentV.findViewById(R.id.checkbox_power_source_on)

            // set values
            optionRow.setChecked(!d.alwaysOn)
            optionRow.setChecked(d.alwaysOn)
            // Selection is by index, relying on radioAlways being added first and radioSpecify
            // second.
            radioGroup.setSelectedIndex(d.choose)
            gpsCheck.isChecked = d.gpsOn
            guideCheck.isChecked = d.guideOn
            powerCheck.isChecked = d.powerOn

            // apply current state
            updateStyle()

            // set listeners
            optionRow.setListener(this)
            radioGroup.setOnSelectionChanged { v ->
                d.choose = if (v == radioAlways) 0 else 1
                updateStyle()
            }
            gpsCheck.setOnCheckedChangeListener(this)
            guideCheck.setOnCheckedChangeListener(this)
            powerCheck.setOnCheckedChangeListener(this)
            layout()

            // build preference view
            return PreferenceView.Builder(requireContext(), true).apply {
                setHeader(R.string.pref_always_screen_on, R.drawable.ic_settings_global)
                setContent(contentV, true)
            }.build()
        }

        /**
         * Shared handler for the master toggle and the three checkboxes; it writes straight into
         * the owning preference's fields, which saveValues writes out, then refreshes enabled
         * states.
         */
        override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
            val d = owner()

            // update values
            if (button == optionRow.checkBox()) {
                d.alwaysOn = checked
            } else if (button == gpsCheck) {
                d.gpsOn = checked
            } else if (button == guideCheck) {
                d.guideOn = checked
            } else if (button == powerCheck) {
                d.powerOn = checked
            }

            // apply style
            updateStyle()
        }

        /**
         * Radio buttons are enabled only while the master toggle is on, and the checkboxes only
         * when it is on and the second radio (index 1) is selected.
         */
        private fun updateStyle() {
            // apply new style to radio group
            radioGroup.setGroupEnabled(optionRow.isChecked())

            // apply styler for checkboxes
            gpsCheck.isEnabled = optionRow.isChecked() && radioGroup.getSelectedIndex() == 1
            guideCheck.isEnabled = optionRow.isChecked() && radioGroup.getSelectedIndex() == 1
            powerCheck.isEnabled = optionRow.isChecked() && radioGroup.getSelectedIndex() == 1
        }
    }

    /**
     * Disabled when the master switch is off, "always" for mode 0, "specify" when mode 1 has at
     * least one condition, and disabled again when mode 1 has none, which matches isScreenOn
     * returning false in that case.
     */
    override fun summary(): CharSequence {
        return when {
            !alwaysOn -> ResourceUtils.getString(R.string.disabled)
            choose == 0 -> ResourceUtils.getString(R.string.always)
            gpsOn || guideOn || powerOn -> ResourceUtils.getString(R.string.specify)
            else -> ResourceUtils.getString(R.string.disabled)
        }
    }

    /**
     * Defaults to the tracked top activity; when there is none it logs a warning and changes no
     * window.
     */
    fun setHighlight(a: Activity? = ActivityTracker.getTopActivity()) {
        if (a == null) {
            val settings = LogCategory.default
            // The warning message is formatted only when the default category's minimum priority
            // admits WARN.
            if (settings.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(settings, null), "setHighlight($a), activity is invalid")
            }
            return
        }
        setHighlight(a.window)
    }

    /**
     * A null window is logged and ignored.
     */
    fun setHighlight(window: Window?) {
        if (window == null) {
            val settings = LogCategory.default
            if (settings.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(settings, null), "setHighlight($window), window is invalid")
            }
            return
        }

        // set highlight
        UiThreadRunner.post {
            val required = isScreenOn()
            val settings = LogCategory.default
            if (settings.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(settings, null), "setHighlight($window), required: $required")
            }
            if (required) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    /**
     * Public entry point that re-applies the flag to the top activity, the same path as onApply.
     */
    fun refresh() {
        setHighlight()
    }

    companion object
}
