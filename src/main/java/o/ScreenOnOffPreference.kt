/*
 * Holds the screen on/off preference, made up of an enabled flag, a proximity wave count, three
 * target flags (waypoint guidance, track guidance, navigation) and an idle time in milliseconds,
 * and persists them through PreferenceStore under fixed keys. onLoad and onSave must use the same
 * keys and types, or saved values are lost. The summary, getActiveWaves and effectiveTurnOffIdle
 * all return their "off" result while the enabled flag is false. The nested ScreenOnOffView edits
 * these fields directly while the dialog is open. It keeps the dependent controls' enabled and
 * visible states in step with the master switch and target checkboxes.
 */
package o

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Spinner
import com.dradenia.locus.core.R

class ScreenOnOffPreference : PreferenceItem(
    R.string.screen_on_off,
    R.string.screen_on_off_desc,
    "KEY_DIA_SCREEN_ON_OFF" ) {

    /**
     * Selected number of proximity sensor waves.
     */
    private var proximityWaves: Int = 0

    /**
     * Whether the screen is shown for navigation, waypoint guidance and track guidance.
     */
    private var navigation: Boolean = false
    private var guidingWpt: Boolean = false
    private var guidingTrack: Boolean = false

    /**
     * Idle time in milliseconds after which the screen is turned off.
     */
    var turnOffIdle: Long = 0L
        /**
         * Only code inside this class can write it, including the nested view's idle picker
         * listener, which stores seconds times 1000.
         */
        private set

    /**
     * Whether the screen on/off feature is enabled.
     */
    private var enabled: Boolean = false

    init {
        // The default idle time comes from the shared store instance, so that instance must exist
        // before this preference is built.
        setDefaultValue(PreferenceStore.instance.defaultTurnOffIdle())
    }

    override fun onLoad(store: PreferenceStore) {
        // Each read passes the field's current value as the fallback, so a missing key leaves the
        // field unchanged, which on first load means the initializer values above.
        enabled = store.get("KEY_B_SCREEN_ON_OFF_ON", enabled)
        proximityWaves = store.get("KEY_I_SCREEN_ON_OFF_PROXIMITY_WAVES", proximityWaves)
        guidingWpt = store.get("KEY_B_SCREEN_ON_OFF_GUIDING_WPT", guidingWpt)
        guidingTrack = store.get("KEY_B_SCREEN_ON_OFF_GUIDING_TRACK", guidingTrack)
        navigation = store.get("KEY_B_SCREEN_ON_OFF_NAVIGATION", navigation)
        turnOffIdle = store.get("KEY_L_SCREEN_ON_OFF_TURN_OFF_IDLE", turnOffIdle)
    }

    override fun onSave(store: PreferenceStore) {
        store.put("KEY_B_SCREEN_ON_OFF_ON", enabled)
        store.put("KEY_I_SCREEN_ON_OFF_PROXIMITY_WAVES", proximityWaves)
        store.put("KEY_B_SCREEN_ON_OFF_GUIDING_WPT", guidingWpt)
        store.put("KEY_B_SCREEN_ON_OFF_GUIDING_TRACK", guidingTrack)
        store.put("KEY_B_SCREEN_ON_OFF_NAVIGATION", navigation)
        store.put("KEY_L_SCREEN_ON_OFF_TURN_OFF_IDLE", turnOffIdle)
    }

    override fun onReset() {
        // The gesture manager is disabled before it is released, and then the idle counter
        // restarts from zero.
        ProximityGestureManager.disable()
        ProximityGestureManager.release()
        IdleTimeCounter.instance().reset()
    }

    override fun createView(context: ViewHost): PreferenceView<*> {
        return ScreenOnOffView()
    }

    override fun summaryText(): CharSequence {
        var summary = getString(R.string.disabled)
        // The summary reads "enabled" only when the master flag is on and something acts on it: a
        // wave count of 1 or 2, or at least one target flag. With the flag on, waves 0 and no
        // targets, it still reads "disabled".
        if (enabled &&
            (getActiveWaves() != 0
                    || isEnabledFor(DeviceScreenController.Target.GUIDANCE_WPT)
                    || isEnabledFor(DeviceScreenController.Target.GUIDANCE_TRACK)
                    || isEnabledFor(DeviceScreenController.Target.NAVIGATION))
        ) {
            summary = getString(R.string.enabled)
        }

        return summary
    }

    /**
     * Number of waves that activate the gesture, or 0 if disabled or out of range.
     */
    fun getActiveWaves(): Int {
        if (!enabled) {
            return 0
        }
        // The stored count is used only if it lies within 0..2, matching the three spinner
        // entries; for example, a stored 5 is reported as 0.
        return if (proximityWaves in 0..2) proximityWaves else 0
    }

    /**
     * Returns the idle time after which the screen is turned off. The stored value is used
     * if it is enabled for waypoint guidance, track guidance or navigation and that feature
     * is active, otherwise the value comes from the settings.
     */
    fun effectiveTurnOffIdle(): Long {
        // Order of checks: disabled or a zero idle time both give 0; then the first checked target
        // whose feature FeatureInfo reports present gives the stored time; otherwise the settings
        // rating decides, passing this preference.
        if (!enabled) {
            return 0
        }
        if (turnOffIdle == 0L) {
            return 0
        }
        if (isEnabledFor(DeviceScreenController.Target.GUIDANCE_WPT) && FeatureInfo.hasWptGuidance()) {
            return turnOffIdle
        }
        if (isEnabledFor(DeviceScreenController.Target.GUIDANCE_TRACK) && FeatureInfo.hasTrackGuidance()) {
            return turnOffIdle
        }
        // Example: enabled, turnOffIdle 30000, only navigation checked, but
        // FeatureInfo.hasNavigation() false, so the result falls back to idleFor(this) instead of
        // 30000.
        return if (isEnabledFor(DeviceScreenController.Target.NAVIGATION) && FeatureInfo.hasNavigation()) {
            turnOffIdle
        } else AppContext3.settings().rating().idleFor(this)
    }

    /**
     * Handles the screen for waypoint guidance.
     */
    fun openGuidingWpt() {
        openGuidance(DeviceScreenController.Target.GUIDANCE_WPT)
    }

    /**
     * Handles the screen for track guidance.
     */
    fun openGuidingTrack() {
        openGuidance(DeviceScreenController.Target.GUIDANCE_TRACK)
    }

    /**
     * Handles the screen for navigation.
     */
    fun openNavigation() {
        openGuidance(DeviceScreenController.Target.NAVIGATION)
    }

    /**
     * Resets the idle counter and, if enabled for the given target, shows the screen
     * on the current activity.
     */
    private fun openGuidance(target: DeviceScreenController.Target) {
        val act = ActivityTracker.instance.current()
        // Nothing happens without a live, non-finishing activity; when one exists the idle counter
        // is reset even if the feature or this target is off, and the screen is shown only if both
        // are on.
        if (act != null && !act.isFinishing) {
            IdleTimeCounter.instance().reset()
            if (enabled && isEnabledFor(target)) {
                DeviceScreenController.manager().show(act, target)
            }
        }
    }

    /**
     * Check if auto screen show is enabled for the given target.
     */
    fun isEnabledFor(target: DeviceScreenController.Target): Boolean {
        when (target) {
            DeviceScreenController.Target.GUIDANCE_WPT ->
                return guidingWpt

            DeviceScreenController.Target.GUIDANCE_TRACK ->
                return guidingTrack

            DeviceScreenController.Target.NAVIGATION ->
                return navigation
        }

        // Any target that none of the branches matches reports false.
        return false
    }

    /**
     * This view writes straight into the preference's private fields, which Kotlin allows because
     * it is nested in the preference class.
     */
    class ScreenOnOffView : PreferenceView<ScreenOnOffPreference>(),
        CompoundButton.OnCheckedChangeListener {

        private lateinit var enabledSwitch: SwitchRow
        private lateinit var spinnerGestures: Spinner
        private lateinit var checkboxGuidingWpt: CheckBox
        private lateinit var checkboxGuidingTrack: CheckBox
        private lateinit var checkboxNavigation: CheckBox
        private lateinit var idleTimePicker: IdlePicker


        override fun onCheckedChanged(
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            // Identity comparison picks out which control fired; the master switch is matched
            // through its inner checkbox.
            when {
                buttonView === enabledSwitch.checkBox() -> {
                    preference().enabled = isChecked
                }
                buttonView === checkboxGuidingWpt -> {
                    preference().guidingWpt = isChecked
                }
                buttonView === checkboxGuidingTrack -> {
                    preference().guidingTrack = isChecked
                }
                buttonView === checkboxNavigation -> {
                    preference().navigation = isChecked
                }
            }

            // Runs after every change so that toggling the master switch or a target immediately
            // updates the dependent controls.
            updateEnabledStates()
        }

        override fun createView(
            savedInstanceState: Bundle?,
            pref: ScreenOnOffPreference
        ): PreferenceDialog {
            // inflate view
            val content = View.inflate(hostContext(), R.layout.pref_screen_on_off, null)
            enabledSwitch = SwitchRow(content).also {
                it.setup()
            }

            // setup spinner for gesture switches
            spinnerGestures =
                content.findViewById<View>(R.id.spinner_gestures) as Spinner
            content.findViewById<ListHeaderView>(R.id.list_header_guide_navi).setText(
                "${getString(R.string.guidance)} / ${getString(R.string.navigation)}")
            checkboxGuidingWpt = content.findViewById<View>(R.id.checkbox_guiding_on_point) as CheckBox
            checkboxGuidingTrack = content.findViewById<View>(R.id.checkbox_guiding_on_track) as CheckBox
            checkboxNavigation = content.findViewById<View>(R.id.checkbox_navigation) as CheckBox
            val items = arrayOf<CharSequence>(
                getString(R.string.disabled),
                getString(R.string.wave_once),
                getString(R.string.wave_twice)
            )
            // A stored count at or above the item count falls back to the first entry, "disabled".
            val selectedItem = if (pref.proximityWaves < items.size) {
                items[pref.proximityWaves]
            } else {
                items[0]
            }
            SpinnerHelper.setup(
                spinnerGestures,
                items,
                selectedItem,
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        // The spinner position is stored as the wave count: 0 disabled, 1 once, 2
                        // twice.
                        pref.proximityWaves = position
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}

                }
            )
            // This initial state is overwritten by updateEnabledStates further down, which also
            // requires the master switch to be on.
            spinnerGestures.setEnabled(
                NumberRounder.isSupported()
            )

            // initialize picker of idle time for turn off
            idleTimePicker =
                IdlePicker(
                    content.findViewById(R.id.panel_less_more_picker_idle_time),
                    getString(R.string.auto_screen_turn_off)
                )
            idleTimePicker.setDescription(getString(R.string.auto_screen_turn_off_desc))
            // The picker works in whole seconds from 0 to 120 in steps of 5, so the stored
            // milliseconds are divided by 1000; for example, 45000 ms shows as 45.
            idleTimePicker.setRange(
                0.0,
                120.0,
                5.0,
                pref.turnOffIdle / 1000L,
                IdlePicker.Mode.INTEGER
            )
            idleTimePicker.setValueListener(object : IdlePicker.ValueListener {
                override fun onValueChanged(client: IdlePicker, newValue: Double) {
                    // Converts back to milliseconds: a picked 60.0 becomes 60000.
                    pref.turnOffIdle = (newValue * 1000.0).toLong()
                }
            })

            // set initial states and listeners
            enabledSwitch.setChecked(pref.enabled)
            checkboxGuidingWpt.setChecked(
                pref.isEnabledFor(DeviceScreenController.Target.GUIDANCE_WPT)
            )
            checkboxGuidingTrack.setChecked(
                pref.isEnabledFor(DeviceScreenController.Target.GUIDANCE_TRACK)
            )
            checkboxNavigation.setChecked(
                pref.isEnabledFor(DeviceScreenController.Target.NAVIGATION)
            )
            // Initial states are set before any change listener is attached, so these setChecked
            // calls do not trigger onCheckedChanged; the dependent states are therefore refreshed
            // by hand here.
            updateEnabledStates()
            enabledSwitch.setListener(this)
            checkboxGuidingWpt.setOnCheckedChangeListener(this)
            checkboxGuidingTrack.setOnCheckedChangeListener(this)
            checkboxNavigation.setOnCheckedChangeListener(this)
            prepareLayout()
            return PreferenceDialog.Builder(hostContext(), true).also {
                    it.setHeader(R.string.screen_on_off, R.drawable.ic_screen_on_off)
                    it.setContent(content, true)
                }.build()
        }

        private fun updateEnabledStates() {
            // The gesture spinner also needs NumberRounder support, so on unsupported devices it
            // stays disabled even while the switch is on.
            spinnerGestures.setEnabled(enabledSwitch.isOn() && NumberRounder.isSupported())
            checkboxGuidingWpt.setEnabled(enabledSwitch.isOn())
            checkboxGuidingTrack.setEnabled(enabledSwitch.isOn())
            checkboxNavigation.setEnabled(enabledSwitch.isOn())
            // idle time picker is shown only if the feature is on and any target is checked
            ViewFader.instance.setVisible(
                idleTimePicker.rootView(),
                (enabledSwitch.isOn()
                        && (checkboxGuidingWpt.isChecked || checkboxGuidingTrack.isChecked
                        || checkboxNavigation.isChecked))
            )
        }
    }

    companion object
}
