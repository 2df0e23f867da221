/*
 * Adds a notification type and a trigger distance to an on/off preference for guidance-point
 * notifications, which is enabled by default. load and save extend the inherited versions, reading
 * and writing both values under resource-defined keys after the base state. The nested dialog
 * inflates a layout with a distance field and three radio buttons, and it re-evaluates its helper
 * condition on every radio click. On confirmation, checkPref validates the distance before copying
 * the type and distance back into the preference. createContentView must run before checkPref,
 * because checkPref relies on the lateinit field and the helper that createContentView sets.
 */
package com.dradenia.locus.settings.dialogs.soundVibrateNotify

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.dradenia.locus.core.R

import o.AppSettings
import common.DistanceEditText as DistanceEdit
import o.FloatParser
import common.NotifyHelper
import o.NumberUtils
import o.NotificationCollector as PrefBoolean
import o.RadioGroupSet
import o.ResourceUtils
import o.SoundSettings as SettingsEntry

class PrefNotifyGuidancePoint : PrefBoolean(
    R.string.notification_of_points,
    R.string.pref_guidance_point_notify_desc,
    "KEY_B_GUIDING_WPT_NOTIFY_ENABLED", true) {

    /** Setting for notification type. */
    var notifyType: Int = 0
        private set
    /** Setting for notification distance. */
    var notifyDistance: Float = 0f
        private set

    init {
        // Attaches the preference to AppSettings.get() as soon as it is constructed, before any
        // dialog is created.
        setSettings(AppSettings.get())
    }

    override fun createHelperSettings(settingsEx: AppSettings): SettingsEntry {
        // The "GUIDING_WPT" identifier keeps these sound and vibrate settings apart from the track
        // notifications, which pass their own identifiers.
        return SettingsEntry(settingsEx, "GUIDING_WPT")
    }

    override fun createDialog(): ASoundVibrateNotifyDialog<*> {
        return SoundVibrateNotifyDialog()
    }

    override fun load(settingsEx: AppSettings) {
        // Base state is loaded first; the distance default comes from an integer resource and is
        // widened to Float, so that default can only be a whole number.
        super.load(settingsEx)

        // load current type
        notifyType = settingsEx.get(ResourceUtils.getS(R.string.KEY_I_GUIDING_PT_NOTIFY_TYPE),
            ResourceUtils.getI(R.integer.DEFAULT_GUIDING_PT_NOTIFY_TYPE))
        // load current distance
        notifyDistance = settingsEx.get(ResourceUtils.getS(R.string.KEY_F_GUIDING_PT_NOTIFY_DISTANCE),
            ResourceUtils.getI(R.integer.DEFAULT_GUIDING_PT_NOTIFY_DISTANCE).toFloat())
    }

    override fun save(settingsEx: AppSettings) {
        // Uses the same keys as load; changing one key without the other would leave saved values
        // unread on the next load.
        super.save(settingsEx)

        // store current type
        settingsEx.set(ResourceUtils.getS(R.string.KEY_I_GUIDING_PT_NOTIFY_TYPE), notifyType)
        // store current value
        settingsEx.set(ResourceUtils.getS(R.string.KEY_F_GUIDING_PT_NOTIFY_DISTANCE), notifyDistance)
    }

    companion object {

        // notification type values, read from resources only once
        val defaultOnDistance: Int by lazy {
            ResourceUtils.getI(R.integer.VALUE_GUIDING_PT_NOTIFY_ON_DISTANCE)
        }

        val defaultOnDistanceRepeat: Int by lazy {
            ResourceUtils.getI(R.integer.VALUE_GUIDING_PT_NOTIFY_ON_DISTANCE_REPEAT)
        }

        val defaultIncreaseWhenCloser: Int by lazy {
            ResourceUtils.getI(R.integer.VALUE_GUIDING_PT_NOTIFY_INCREASE_WHEN_CLOSER)
        }
    }

    @Suppress("LocalVariableName")
    class SoundVibrateNotifyDialog : ASoundVibrateNotifyDialog<PrefNotifyGuidancePoint>() {

        /** Title of dialog. */
        private val title: String = ResourceUtils.getS(R.string.points) + " - " +
                ResourceUtils.getS(R.string.notification)
        /** Dialog icon resource. */
        private val iconRes: Int = R.drawable.ic_notify_sounds_wpt
        /** Condition while enabled dialog. */
        private val helperConfig: NotifyHelper.Config = object : NotifyHelper.Config() {
            // Before createContentView has built the radio group, optionsHelper is null and the
            // condition is true; afterwards it holds only while the selected type equals 1.
            override fun checkCondition(): Boolean {
                return optionsHelper?.let {
                    it.selectedType == 1
                } ?: true
            }

            override fun alwaysEnabled(): Boolean {
                return true
            }
        }

        override fun getTitle(): CharSequence = title

        override fun getIconRes() = iconRes

        override fun getHelperConfig() = helperConfig

        /**
         * Distance field where user can set value.
         */
        private lateinit var etDist : DistanceEdit

        /**
         * Helper for handling options types.
         */
        private var optionsHelper: RadioGroupSet? = null

        override fun createContentView(inflater: LayoutInflater, llContent: LinearLayout,
                                       pref: PrefNotifyGuidancePoint): View? {
            val view = inflater.inflate(R.layout.pref_notify_guiding_pt, llContent, false)

            // options views
            etDist = bindDistanceField(view, pref.notifyDistance)

            // prepare options helper
            optionsHelper = RadioGroupSet().apply {
                add(view.findViewById(R.id.radio_button_notify_on_distance))
                add(view.findViewById(R.id.radio_button_sound_increasing))
                add(view.findViewById(R.id.radio_button_notify_on_distance_repeat))
                // Each radio click asks the notify helper to update, so checkCondition is
                // evaluated again with the new selection.
                setListener(View.OnClickListener {
                    notifyHelper?.update()
                })
                // Preselects the stored type; checkPref later reads selectedType from the same
                // group, so load, the dialog and save share one value space.
                select(pref.notifyType)
            }

            // return created layout
            return view
        }

        override fun checkPref(pref: PrefNotifyGuidancePoint): Boolean {
            // read edit fields
            val notifyDistance = FloatParser.parse(etDist.value, FloatParser.getLocaleSettings()) {
                it > 0
            }.toFloat()
            if (!NumberUtils.isValid(notifyDistance)) {
                return false
            }

            // store output
            pref.notifyType = optionsHelper!!.selectedType
            pref.notifyDistance = notifyDistance

            // return TRUE - valid
            return true
        }
    }
}
