/*
 * Holds a notification preference, on by default, plus two extra values: a repeat period in
 * seconds and a distance. Both are loaded from AppSettings when the object is created and written
 * back in save, next to the base class's own values. The nested dialog inflates a layout and binds
 * the repeat controls and a distance field to the current values. On confirmation it parses the
 * distance and writes both values back to the preference, but only if the distance is a valid
 * positive number.
 */
package com.dradenia.locus.settings.dialogs.soundVibrateNotify

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import o.AppSettings
import o.FloatParser
import common.DistanceEditText as DistanceTip
import common.NotifyHelper
import o.NotificationCollector as NotifyPref
import o.SoundSettings as NotifySettings
import o.NumberUtils
import o.ResourceUtils

/**
 * The boolean enabled flag is stored by the base class under the given key and defaults to true
 * when nothing is stored.
 */
class PrefNotifyNavigateTooFar : NotifyPref(
    titleRes = R.string.notify_out_of_track,
    descRes = R.string.notify_out_of_track_desc,
    key = "KEY_B_NAVIGATION_NOTIFY_TOO_FAR_ENABLED",
    defaultValue = true) {

    /**
     * Period (seconds) how often notification will be repeated
     */
    var repeatSec = 0
        /**
         * Only load and the nested dialog's storeValues assign this; the nested class can reach
         * the private setter because it is declared inside this class.
         */
        private set

    /**
     * Distance for notification
     */
    var distance = 0f
        private set

    init {
        // Load stored values as soon as the preference is created (after the property
        // initializers, so they cannot overwrite the loaded values).
        load(AppSettings.get())
    }

    // OVERRIDDEN METHODS

    override fun createHelperSettings(settingsEx: AppSettings): NotifySettings =
        NotifySettings(settingsEx, "NAVIGATION_TOO_FAR")

    override fun load(settingsEx: AppSettings) {
        super.load(settingsEx)
        // Missing keys fall back to no repeat (0) and a distance of 200; these keys match the ones
        // save writes, so values survive a save and load round trip.
        repeatSec = settingsEx.get("KEY_I_NAVIGATION_NOTIFY_TOO_FAR_REPEAT_SEC", 0)
        distance = settingsEx.get("KEY_F_NAVIGATION_NOTIFY_DISTANCE", 200f)
    }

    override fun save(settingsEx: AppSettings) {
        // The base values are saved first, so the enabled flag is persisted together with the two
        // extra values.
        super.save(settingsEx)
        settingsEx.put("KEY_I_NAVIGATION_NOTIFY_TOO_FAR_REPEAT_SEC", repeatSec)
        settingsEx.put("KEY_F_NAVIGATION_NOTIFY_DISTANCE", distance)
    }

    /**
     * Each call builds a new dialog, so its view fields start empty until inflateView runs.
     */
    override fun createDialog(): ASoundVibrateNotifyDialog<*> = SoundVibrateNotifyDialog()

    class SoundVibrateNotifyDialog : ASoundVibrateNotifyDialog<PrefNotifyNavigateTooFar>() {
        // dialog features
        private val title: String = ResourceUtils.getS(R.string.notify_out_of_track)
        // The title string is resolved once, when the dialog object is constructed, and is then
        // returned unchanged.
        override fun getTitle(): CharSequence = refreshViewDescription()
        override fun getIconRes() = R.drawable.ic_notify_sounds_nav

        // helper
        private var repeatViews: Array<View>? = null
        private lateinit var tipDist: DistanceTip

        // OVERRIDDEN METHODS

        protected fun refreshViewDescription(): String = title

        override fun createContentView(inflater: LayoutInflater, llContent: LinearLayout, pref: PrefNotifyNavigateTooFar) =
            inflateView(inflater, llContent, pref)

        private val helperConfig: NotifyHelper.Config = object : NotifyHelper.Config() {
            override fun alwaysEnabled(): Boolean = true
        }

        override fun getHelperConfig() = helperConfig

        override fun checkPref(pref: PrefNotifyNavigateTooFar) = storeValues(pref)

        /**
         * Create view
         *
         * @return created view
         */
        protected fun inflateView(inflater: LayoutInflater, llContent: LinearLayout,
                                  pref: PrefNotifyNavigateTooFar): View {
            val view = inflater.inflate(R.layout.pref_notify_guiding_track_too_far,
                llContent, false)
            // storeValues reads both fields, so it must run after this method; reading the
            // lateinit tipDist earlier would throw.
            repeatViews = bindRepeatViews(view, pref.repeatSec)
            tipDist = bindDistanceField(view,
                    pref.distance)

            return view
        }

        /**
         * Store values back
         *
         * @return `false` if some values are not valid and cannot
         * be stored
         */
        protected fun storeValues(pref: PrefNotifyNavigateTooFar): Boolean {

            // retrieve distance
            val distF = FloatParser.parse(
                    tipDist.value,
                    FloatParser.getLocaleSettings()
                ) { d -> d > 0 }.toFloat()
            // Returning here leaves both fields unchanged, so an invalid distance also discards
            // any edit to the repeat period.
            if (!NumberUtils.isValid(distF)) {
                return false
            }

            // store values
            pref.repeatSec = readRepeatSeconds(repeatViews)
            pref.distance = distF

            return true
        }
    }

    companion object
}
