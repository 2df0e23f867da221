/*
 * Holds the screen wake-up settings: a master switch, a proximity wave count, three event flags
 * (waypoint guidance, track guidance, navigation) and an idle turn-off time in milliseconds. The
 * values are read from AppSettings when the object is built and written back in saveSettings under
 * the companion keys, after which applyChanges refreshes ScreenOnOffUtils and ScreenOnOffManager.
 * The nested PrefDialog edits this same instance's fields directly from its listeners, so edits
 * stay in memory until saveSettings runs. Runtime callers use the start methods to forward events
 * to ScreenOnOffEvents, and getActiveWaves and getActiveIdleTime to read effective values that
 * drop to 0 while the feature is off.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Spinner
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.ActivityProvider
import o.AnimationUtils
import o.SpinnerHelper
import o.AppSettings
import o.BasePreference
import o.DeviceChecks
import app.DialogBuilder
import o.InfoTextView
import common.LessMorePicker
import common.ModuleProvider
import common.ProximitySensor
import o.ResourceUtils
import common.ScreenOnOffEvents
import common.ScreenOnOffManager
import common.ScreenOnOffUtils
import common.SwitchWrapper

/**
 * The constructor hands BasePreference two string resources and the key string
 * "KEY_DIA_SCREEN_ON_OFF".
 */
class PrefScreenOnOff : BasePreference(R.string.screen_on_off, R.string.screen_on_off_desc, "KEY_DIA_SCREEN_ON_OFF") {

    /** If feature is enabled */
    private var enabled: Boolean = false

    /** If navigation triggers wake up */
    private var navigation: Boolean = false

    /** If guiding to track triggers wake up */
    private var guidingTrack: Boolean = false

    /** If guiding to waypoint trigger wake up */
    private var guidingWpt: Boolean = false

    /** Set waves preferences */
    private var proximityWaves: Int = 0

    /** Turn off idle milliseconds
     * 0 means never */
    @Suppress("JoinDeclarationAndAssignment")
    var turnOffIdle: Long
        /**
         * Only code inside this class writes the value, including the dialog listener that
         * converts picker seconds to milliseconds; other code can only read it.
         */
        private set

    init {
        // The property initializers above run before this block, so every field already holds
        // false or 0 when loadSettings uses it as a fallback default.
        turnOffIdle = 0
        loadSettings(AppSettings.getInstance())
    }

    /**
     * Each read passes the field's current value as the default, so a key that was never stored
     * leaves the field unchanged: false or 0 on the call from init.
     */
    override fun loadSettings(settingsEx: AppSettings) {
        enabled = settingsEx.getValue(KEY_B_SCREEN_ON_OFF_ON, enabled)
        proximityWaves = settingsEx.getValue(KEY_I_SCREEN_ON_OFF_PROXIMITY_WAVES, proximityWaves)
        guidingWpt = settingsEx.getValue(KEY_B_SCREEN_ON_OFF_GUIDING_WPT, guidingWpt)
        guidingTrack = settingsEx.getValue(KEY_B_SCREEN_ON_OFF_GUIDING_TRACK, guidingTrack)
        navigation = settingsEx.getValue(KEY_B_SCREEN_ON_OFF_NAVIGATION, navigation)
        turnOffIdle = settingsEx.getValue(KEY_L_SCREEN_ON_OFF_TURN_OFF_IDLE, turnOffIdle)
    }

    /**
     * Mirrors loadSettings key for key, so all six values round-trip through the same companion
     * constants.
     */
    override fun saveSettings(settingsEx: AppSettings) {
        settingsEx.setValue(KEY_B_SCREEN_ON_OFF_ON, enabled)
        settingsEx.setValue(KEY_I_SCREEN_ON_OFF_PROXIMITY_WAVES, proximityWaves)
        settingsEx.setValue(KEY_B_SCREEN_ON_OFF_GUIDING_WPT, guidingWpt)
        settingsEx.setValue(KEY_B_SCREEN_ON_OFF_GUIDING_TRACK, guidingTrack)
        settingsEx.setValue(KEY_B_SCREEN_ON_OFF_NAVIGATION, navigation)
        settingsEx.setValue(KEY_L_SCREEN_ON_OFF_TURN_OFF_IDLE, turnOffIdle)
    }

    override fun applyChanges() {
        ScreenOnOffUtils.onSettingsChanged()
        ScreenOnOffUtils.refresh()
        ScreenOnOffManager.getInstance().refresh()
    }

    /**
     * The activity argument is not used; each call builds a new dialog, which gets this preference
     * later through createContent.
     */
    override fun createDialog(act: ActivityBase): PrefDialogUi<*> = PrefDialog()

    override fun getStatusText(): CharSequence {
        var res = ResourceUtils.getString(R.string.disabled)
        // Reports enabled only when the master switch is on and something can trigger: a nonzero
        // wave count or any event flag. With enabled = true, proximityWaves = 0 and all flags
        // false, the text stays "disabled".
        if (enabled && (getActiveWaves() != 0 || (isEventEnabled(ScreenOnOffEvents.Event.GUIDANCE_WPT)
                || isEventEnabled(ScreenOnOffEvents.Event.GUIDANCE_TRACK)
                || isEventEnabled(ScreenOnOffEvents.Event.NAVIGATION)))) {
            res = ResourceUtils.getString(R.string.enabled)
        }
        return res
    }

    /**
     * Notify about start of guidance or navigation, handled only
     * if enabled for this event.
     */
    fun startWptGuidance() = launchEvent(ScreenOnOffEvents.Event.GUIDANCE_WPT)
    fun startTrackGuidance() = launchEvent(ScreenOnOffEvents.Event.GUIDANCE_TRACK)
    fun startNavigation() = launchEvent(ScreenOnOffEvents.Event.NAVIGATION)
    /**
     * Returns early without an activity or while it is finishing. Otherwise the manager is
     * refreshed for every event type, even when that event is switched off, before the flags
     * decide whether ScreenOnOffEvents is notified.
     */
    private fun launchEvent(type: ScreenOnOffEvents.Event) {
        // get activity
        val activity = ActivityProvider.getActivity()
        if (activity == null || activity.isFinishing) {
            return
        }

        // refresh manager
        ScreenOnOffManager.getInstance().refresh()

        // check if event is enabled
        if (enabled && isEventEnabled(type)) {
            ScreenOnOffEvents.getInstance().onEventStarted(activity, type)
        }
    }

    /**
     * Check if wake up for given event is enabled.
     * @param type event
     * @return `true` if event is enabled
     */
    fun isEventEnabled(type: ScreenOnOffEvents.Event): Boolean {
        // Any event other than these three is treated as not enabled.
        return when (type) {
            ScreenOnOffEvents.Event.GUIDANCE_WPT -> guidingWpt
            ScreenOnOffEvents.Event.GUIDANCE_TRACK -> guidingTrack
            ScreenOnOffEvents.Event.NAVIGATION -> navigation
            else -> false
        }
    }

    /**
     * Get currently active waves
     * @return `0` if not active
     */
    fun getActiveWaves(): Int {
        if (!enabled) {
            return 0
        }

        // Stored values outside 0..2, such as 5 or -1, are reported as 0, the same as no waves.
        return if (proximityWaves in 0..2) {
            proximityWaves
        } else 0
    }

    /**
     * Get idle time when should go back to sleep. If it is turned off (no idle time
     * selected) `0` is returned.
     * @return active idle time in milliseconds or `0` if not active
     */
    fun getActiveIdleTime(): Long {
        if (!enabled) {
            return 0
        }
        // A stored idle time of 0 means "never turn off", so nothing further is checked.
        if (turnOffIdle == 0L) {
            return 0
        }

        // check if some of guiding events is running
        if (isEventEnabled(ScreenOnOffEvents.Event.GUIDANCE_WPT) && DeviceChecks.isGuidingWptActive()) {
            return turnOffIdle
        }
        if (isEventEnabled(ScreenOnOffEvents.Event.GUIDANCE_TRACK) && DeviceChecks.isGuidingTrackActive()) {
            return turnOffIdle
        }
        if (isEventEnabled(ScreenOnOffEvents.Event.NAVIGATION) && DeviceChecks.isNavigationActive()) {
            return turnOffIdle
        }

        // ask module for idle time
        return ModuleProvider.getInstance().getScreenOnOffModule().getIdleTime(this)
    }


    /**
     * Shows the preference's current values and writes every change straight into the owning
     * PrefScreenOnOff instance instead of keeping a separate copy.
     */
    class PrefDialog : PrefDialogUi<BasePreference>(), CompoundButton.OnCheckedChangeListener {

        /** Wrapper for main ON / OFF switch */
        private lateinit var onOffPanel: SwitchWrapper

        /** Spinner with gestures possibilities */
        private lateinit var gesturesSpinner: Spinner

        /** Picker for idle time when to turn of sleep mode */
        private lateinit var idleTimePicker: LessMorePicker

        /** Checkboxes */
        private lateinit var guidingPtBox: CheckBox
        private lateinit var guidingTrackBox: CheckBox
        private lateinit var navigationBox: CheckBox

        override fun createContent(bundle: Bundle?, preference: BasePreference): CustomDialog {
            // The cast expects the preference passed in to be a PrefScreenOnOff; any other
            // BasePreference raises ClassCastException.
            return buildDialog(bundle, preference as PrefScreenOnOff)
        }

        @SuppressLint("SetTextI18n")
        protected fun buildDialog(savedInstanceState: Bundle?, factory: PrefScreenOnOff): CustomDialog {
            // inflate view
            val layout = View.inflate(requireContext(), R.layout.pref_screen_on_off, null)

            // main panel
            onOffPanel = SwitchWrapper(layout)
            onOffPanel.build()

            // gestures view
            gesturesSpinner = layout.findViewById(R.id.spinner_gestures)

            // guiding section
            val lhGuideNavi = layout.findViewById<InfoTextView>(R.id.list_header_guide_navi)
            lhGuideNavi.setText(ResourceUtils.getString(R.string.guidance) + " / " +
                    ResourceUtils.getString(R.string.navigation))
            guidingPtBox = layout.findViewById(R.id.checkbox_guiding_on_point)
            guidingTrackBox = layout.findViewById(R.id.checkbox_guiding_on_track)
            navigationBox = layout.findViewById(R.id.checkbox_navigation)

            // add gestures items
            val items = arrayOf<CharSequence>(ResourceUtils.getString(R.string.disabled),
                    ResourceUtils.getString(R.string.wave_once),
                    ResourceUtils.getString(R.string.wave_twice))
            // The stored wave count doubles as the spinner index: 0, 1 and 2 pick the matching
            // labels, and 3 or more falls back to the "disabled" label.
            val waves = factory.proximityWaves
            val selected = if (waves < 3) {
                items[waves]
            } else {
                items[0]
            }
            SpinnerHelper.setupSpinner(gesturesSpinner, items, selected, object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View,
                                            position: Int, id: Long) {
                    // The selected position is saved as the wave count, so the order of the items
                    // array must match the wave values.
                    factory.proximityWaves = position
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            })
            // Set from sensor availability alone here; refreshViewDescription2 below also takes
            // the master switch into account.
            gesturesSpinner.isEnabled = ProximitySensor.isAvailable(requireContext())

            // add auto turn off seekbar component
            var layoutPicker = layout.findViewById<View>(R.id.panel_less_more_picker_idle_time)
            idleTimePicker = LessMorePicker(layoutPicker,
                    ResourceUtils.getString(R.string.auto_screen_turn_off))
            idleTimePicker.setDescription(
                    ResourceUtils.getString(R.string.auto_screen_turn_off_desc))
            // The picker works in whole seconds, from 0 to 120 in steps of 5. Milliseconds are
            // shown using integer division, so 45500 ms appears as 45.
            idleTimePicker.setup(0.0, 120.0, 5.0,
                    (factory.turnOffIdle / 1000).toDouble(),
                    LessMorePicker.PickerType.INTEGER)
            idleTimePicker.setValueChangeListener(object : LessMorePicker.ValueChangeListener {
                override fun onSizeChanged(picker: LessMorePicker, idleTime: Double) {
                    // Converts back to milliseconds: a picker value of 30.0 stores 30000.
                    factory.turnOffIdle = (idleTime * 1000).toLong()
                }
            })

            // list of checkboxes
            onOffPanel.setChecked(factory.enabled)
            guidingPtBox.isChecked = factory.isEventEnabled(ScreenOnOffEvents.Event.GUIDANCE_WPT)
            guidingTrackBox.isChecked = factory.isEventEnabled(ScreenOnOffEvents.Event.GUIDANCE_TRACK)
            navigationBox.isChecked = factory.isEventEnabled(ScreenOnOffEvents.Event.NAVIGATION)

            // refresh view visibility
            refreshViewDescription2()

            // set listeners
            onOffPanel.setOnCheckedChangeListener(this)
            // Listeners are attached only after the initial checked states are set, so those setup
            // assignments do not call onCheckedChanged or write back into the preference.
            guidingPtBox.setOnCheckedChangeListener(this)
            guidingTrackBox.setOnCheckedChangeListener(this)
            navigationBox.setOnCheckedChangeListener(this)

            // log state
            logState()

            // return dialog
            val b = CustomDialog.Builder(requireContext(), true)
            // Title and icon come from the same string resource as the preference title plus the
            // screen on/off drawable.
            b.setTitle(R.string.screen_on_off, R.drawable.ic_screen_on_off)
            b.setView(layout, true)
            return b.create()
        }

        /**
         * Finds the changed control by reference identity and copies its state into the matching
         * field of the preference held by the base class. The enabled states and the picker's
         * visibility are then recomputed after any change.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (buttonView === onOffPanel.getSwitch()) {
                (factory as PrefScreenOnOff).enabled = isChecked

            } else if (buttonView === guidingPtBox) {
                (factory as PrefScreenOnOff).guidingWpt = isChecked

            } else if (buttonView === guidingTrackBox) {
                (factory as PrefScreenOnOff).guidingTrack = isChecked

            } else if (buttonView === navigationBox) {
                (factory as PrefScreenOnOff).navigation = isChecked

            }

            // refresh view visibility
            refreshViewDescription2()
        }

        /**
         * Refresh description of view after view was updated
         */
        private fun refreshViewDescription2() {
            // All controls follow the master switch, and the spinner also needs a proximity
            // sensor. The idle-time picker is shown only when the switch is on and at least one
            // event box is checked: switch on with every box cleared hides it.
            gesturesSpinner.isEnabled = onOffPanel.isOn() && ProximitySensor.isAvailable(requireContext())

            guidingPtBox.isEnabled = onOffPanel.isOn()
            guidingTrackBox.isEnabled = onOffPanel.isOn()
            navigationBox.isEnabled = onOffPanel.isOn()
            AnimationUtils.setVisible(idleTimePicker.getContainer(),
                    onOffPanel.isOn() && (guidingPtBox.isChecked
                            || guidingTrackBox.isChecked
                            || navigationBox.isChecked))
        }
    }

    /**
     * Each key is read in loadSettings and written in saveSettings. Changing a string value leaves
     * previously saved values unread, and the fields then keep their defaults.
     */
    companion object {

        /**
         * Set on / off wake up system
         */
        const val KEY_B_SCREEN_ON_OFF_ON = "KEY_B_SCREEN_ON_OFF_ON"

        /**
         * Selected proximity waves
         */
        const val KEY_I_SCREEN_ON_OFF_PROXIMITY_WAVES = "KEY_I_SCREEN_ON_OFF_PROXIMITY_WAVES"

        /**
         * When start guiding to waypoint
         */
        const val KEY_B_SCREEN_ON_OFF_GUIDING_WPT = "KEY_B_SCREEN_ON_OFF_GUIDING_WPT"

        /**
         * When guiding on track
         */
        const val KEY_B_SCREEN_ON_OFF_GUIDING_TRACK = "KEY_B_SCREEN_ON_OFF_GUIDING_TRACK"

        /**
         * When navigation is running
         */
        const val KEY_B_SCREEN_ON_OFF_NAVIGATION = "KEY_B_SCREEN_ON_OFF_NAVIGATION"

        /**
         * Turn off screen after idle time expires
         */
        const val KEY_L_SCREEN_ON_OFF_TURN_OFF_IDLE = "KEY_L_SCREEN_ON_OFF_TURN_OFF_IDLE"
    }
}
