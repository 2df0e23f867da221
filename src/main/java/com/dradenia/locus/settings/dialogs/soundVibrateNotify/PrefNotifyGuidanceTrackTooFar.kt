/*
 * Extends an off-by-default on/off preference for leaving the track with a repeat interval in
 * seconds and a trigger distance. load and save handle both values after the inherited state,
 * under literal keys with defaults of 0 seconds and 250 for the distance. The nested dialog binds
 * repeat views and a distance field from its layout. checkPref validates the distance before
 * writing the interval and distance back. createContentView must run before checkPref, which uses
 * the lateinit distance field and the stored repeat views.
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
import o.ResourceUtils
import o.SoundSettings as SettingsEntry

class PrefNotifyGuidanceTrackTooFar : PrefBoolean(
    R.string.notify_out_of_track,
    R.string.notify_out_of_track_desc,
    "KEY_B_GUIDING_TRACK_NOTIFY_TOO_FAR_ENABLED", false) {

    /** Setting for notification repeat interval in seconds. */
    var notifyRepeatSec: Int = 0
        private set
    /** Setting for notification distance. */
    var notifyDistance: Float = 0f
        private set

    init {
        setSettings(AppSettings.get())
    }

    override fun createHelperSettings(settingsEx: AppSettings): SettingsEntry {
        return SettingsEntry(settingsEx, "GUIDING_TRACK_TOO_FAR")
    }

    override fun createDialog(): ASoundVibrateNotifyDialog<*> {
        return SoundVibrateNotifyDialog()
    }

    override fun load(settingsEx: AppSettings) {
        // Base state loads first, then the two extra values; a missing key yields 0 seconds and a
        // distance of 250.
        super.load(settingsEx)

        // load current repeat interval
        notifyRepeatSec = settingsEx.get("KEY_I_GUIDING_TRACK_NOTIFY_TOO_FAR_REPEAT_SEC", 0)

        // load current distance
        notifyDistance = settingsEx.get("KEY_F_GUIDING_TRACK_NOTIFY_TOO_FAR_DISTANCE", 250.0f)
    }

    override fun save(settingsEx: AppSettings) {
        // Writes under exactly the keys that load reads, so renaming one key alone would lose the
        // stored value.
        super.save(settingsEx)

        // store current repeat interval
        settingsEx.set("KEY_I_GUIDING_TRACK_NOTIFY_TOO_FAR_REPEAT_SEC", notifyRepeatSec)

        // store current value
        settingsEx.set("KEY_F_GUIDING_TRACK_NOTIFY_TOO_FAR_DISTANCE", notifyDistance)
    }

    companion object {
    }

    @Suppress("LocalVariableName")
    class SoundVibrateNotifyDialog : ASoundVibrateNotifyDialog<PrefNotifyGuidanceTrackTooFar>() {

        /** Title of dialog. */
        private val title: String = ResourceUtils.getS(R.string.notify_out_of_track)
        /** Dialog icon resource. */
        private val iconRes: Int = R.drawable.ic_notify_sounds_track
        /** Condition while enabled dialog. */
        private val helperConfig: NotifyHelper.Config = object : NotifyHelper.Config() {
            // Unlike the guidance-point dialog, no checkCondition override is given, so nothing in
            // this dialog ties the helper's condition to a selection.
            override fun alwaysEnabled(): Boolean {
                return true
            }
        }

        override fun getTitle(): CharSequence = title

        override fun getIconRes() = iconRes

        override fun getHelperConfig() = helperConfig

        /**
         * Views for repeat settings.
         */
        private var repeatViews : Array<View>? = null

        /**
         * Distance field where user can set value.
         */
        private lateinit var etDist : DistanceEdit

        override fun createContentView(inflater: LayoutInflater, llContent: LinearLayout,
                                       pref: PrefNotifyGuidanceTrackTooFar): View? {
            // Inflated against llContent without attaching, and returned for the dialog to show.
            val view = inflater.inflate(R.layout.pref_notify_guiding_track_too_far,
                llContent, false)

            // options views
            repeatViews = bindRepeatViews(view, pref.notifyRepeatSec)
            etDist = bindDistanceField(view, pref.notifyDistance)

            // return created layout
            return view
        }

        override fun checkPref(pref: PrefNotifyGuidanceTrackTooFar): Boolean {
            // read edit fields
            val notifyDistance = FloatParser.parse(etDist.value, FloatParser.getLocaleSettings()) {
                it > 0
            }.toFloat()
            if (!NumberUtils.isValid(notifyDistance)) {
                return false
            }

            // store output
            pref.notifyRepeatSec = readRepeatSeconds(repeatViews)
            pref.notifyDistance = notifyDistance

            // return TRUE - valid
            return true
        }
    }
}
