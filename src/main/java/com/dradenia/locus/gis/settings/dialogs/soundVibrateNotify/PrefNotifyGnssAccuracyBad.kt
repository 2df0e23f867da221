package com.dradenia.locus.gis.settings.dialogs.soundVibrateNotify

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.dradenia.locus.core.gis.R
import com.dradenia.locus.settings.dialogs.soundVibrateNotify.ASoundVibrateNotifyDialog

import o.AppSettings
import common.NotifyHelper
import o.SoundSettings as NotifySettings
import o.NotificationCollector as NotifyPref
import o.ResourceUtils

/**
 * Notify user about bad GNSS accuracy
 */
class PrefNotifyGnssAccuracyBad : NotifyPref(
    R.string.notify_gnss_accuracy_bad,
    R.string.notify_gnss_accuracy_bad_desc,
    "KEY_B_GNSS_NOTIFY_ACCURACY_BAD",
    false
) {

    init {
        // Settings are bound once, at construction, to whatever AppSettings2.current() returns at
        // that moment.
        initSettings(AppSettings.current())
    }

    override fun createHelperSettings(settingsEx: AppSettings): NotifySettings {
        // Identifier given to this notification's NotifySetting; the good-accuracy pref passes
        // "GNSS_ACCURACY_GOOD" instead.
        return NotifySettings(settingsEx, "GNSS_ACCURACY_BAD")
    }

    /**
     * Create dialog for settings of this notification.
     */
    override fun createDialog(): ASoundVibrateNotifyDialog<*>? {
        // A new dialog instance is created on every call.
        return SoundVibrateNotifyDialog()
    }

    /**
     * Class for handling specific state of notifications.
     */
    class SoundVibrateNotifyDialog : ASoundVibrateNotifyDialog<PrefNotifyGnssAccuracyBad>() {

        /**
         * Resolved once when the dialog is constructed; getTitle returns this cached string.
         */
        private val title = ResourceUtils
        .getString(R.string.notify_gnss_accuracy_bad)

        private val iconResId = com.dradenia.locus.core.R.drawable.ic_symbol_accuracy

        override fun getTitle(): CharSequence {
            return title
        }

        override fun getIconRes(): Int {
            return iconResId
        }

        /**
         * A default Config is used unchanged, for every call of getHelperConfig.
         */
        private val displayParams = NotifyHelper.Config()

        /**
         * @return display parameters for displaying of sound/vibrate notification
         */
        override fun getHelperConfig(): NotifyHelper.Config {
            return displayParams
        }

        /**
         * No extra content is displayed for this notification.
         */
        override fun createContentView(
            inflater: LayoutInflater,
            llContent: LinearLayout,
            pref: PrefNotifyGnssAccuracyBad
        ): View? {
            return null
        }

        /**
         * Check if notification should be displayed.
         * @param pref current pref to work with
         * @return `true` if notification should be shown
         */
        override fun checkPref(pref: PrefNotifyGnssAccuracyBad): Boolean {
            // Always shown, whatever the state of pref.
            return true
        }
    }
}
