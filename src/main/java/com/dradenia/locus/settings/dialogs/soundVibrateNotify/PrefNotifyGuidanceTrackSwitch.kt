/*
 * Defines an on/off preference for next-turn notifications, disabled by default, with no settings
 * beyond the inherited ones. Its dialog keeps its helper always enabled, adds no content view and
 * accepts every confirmation.
 */
package com.dradenia.locus.settings.dialogs.soundVibrateNotify

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.dradenia.locus.core.R

import o.AppSettings
import common.NotifyHelper
import o.NotificationCollector as PrefBoolean
import o.ResourceUtils
import o.SoundSettings as SettingsEntry

@Suppress("LocalVariableName")
class PrefNotifyGuidanceTrackSwitch : PrefBoolean(
    R.string.notify_next_turn,
    R.string.pref_guidance_notify_next_trackpoint,
    "KEY_B_GUIDING_TRACK_NOTIFY_ON_SWITCH_ENABLED", false) {

    init {
        // Attaches the preference to AppSettings.get() when it is constructed.
        setSettings(AppSettings.get())
    }

    override fun createHelperSettings(settingsEx: AppSettings): SettingsEntry {
        // Its own identifier keeps these sound settings apart from the too-far track notification,
        // which uses the same icon.
        return SettingsEntry(settingsEx, "GUIDING_TRACK_ON_SWITCH")
    }

    override fun createDialog(): ASoundVibrateNotifyDialog<*> {
        return SoundVibrateNotifyDialog()
    }

    class SoundVibrateNotifyDialog : ASoundVibrateNotifyDialog<PrefNotifyGuidanceTrackSwitch>() {

        /** Title of dialog. */
        private val title: String = ResourceUtils.getS(R.string.notify_next_turn)
        /** Dialog icon resource. */
        private val iconRes: Int = R.drawable.ic_notify_sounds_track
        /** Condition while enabled dialog. */
        private val helperConfig: NotifyHelper.Config = object : NotifyHelper.Config() {
            override fun alwaysEnabled(): Boolean {
                return true
            }
        }

        override fun getTitle(): CharSequence = title

        override fun getIconRes() = iconRes

        override fun getHelperConfig() = helperConfig

        /**
         * Returns null because this notification has no type, distance or interval to edit.
         */
        override fun createContentView(inflater: LayoutInflater, llContent: LinearLayout,
                                       pref: PrefNotifyGuidanceTrackSwitch): View? {
            // nothing more to set
            return null
        }

        override fun checkPref(pref: PrefNotifyGuidanceTrackSwitch): Boolean {
            // Nothing is read from the dialog, so confirmation always succeeds and pref is left
            // unchanged.
            return true
        }
    }
}
