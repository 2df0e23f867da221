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
 * Notify user GPS accuracy is now good.
 */
class PrefNotifyGnssAccuracyGood : NotifyPref(
    R.string.notify_gnss_accuracy_good,
    R.string.notify_gnss_accuracy_good_desc,
    "KEY_B_GNSS_NOTIFY_ACCURACY_GOOD",
    false
) {

    init {
        // Bound once, at construction, to the settings instance current at that time.
        initSettings(AppSettings.current())
    }

    override fun createHelperSettings(settingsEx: AppSettings): NotifySettings {
        // Identifier for this notification's NotifySetting; the bad-accuracy pref passes
        // "GNSS_ACCURACY_BAD".
        return NotifySettings(settingsEx, "GNSS_ACCURACY_GOOD")
    }

    /**
     * Create dialog for settings of this notification.
     */
    override fun createDialog(): ASoundVibrateNotifyDialog<*>? {
        // Returns a fresh dialog each time it is requested.
        return SoundVibrateNotifyDialog()
    }

    /**
     * Class for handling specific state of notifications.
     */
    class SoundVibrateNotifyDialog : ASoundVibrateNotifyDialog<PrefNotifyGnssAccuracyGood>() {

        /**
         * Looked up once per dialog instance, not on each getTitle call.
         */
        private val title = ResourceUtils
            .getString(R.string.notify_gnss_accuracy_good)

        private val iconRes = com.dradenia.locus.core.R.drawable.ic_symbol_accuracy

        /**
         * Default Config with no adjustments; the same instance is returned on every call.
         */
        private val extraInfo = NotifyHelper.Config()

        override fun getTitle(): CharSequence {
            return title
        }

        override fun getIconRes(): Int {
            return iconRes
        }

        /**
         * @return display parameters for displaying of sound/vibrate notification
         */
        override fun getHelperConfig(): NotifyHelper.Config {
            return extraInfo
        }

        /**
         * Check if notification should be displayed.
         * @param pref current pref to work with
         * @return `true` if notification should be shown
         */
        override fun checkPref(pref: PrefNotifyGnssAccuracyGood): Boolean {
            // No condition on pref, so this is always displayed.
            return true
        }

        /**
         * No extra content is displayed for this notification.
         */
        override fun createContentView(
            inflater: LayoutInflater,
            llContent: LinearLayout,
            pref: PrefNotifyGnssAccuracyGood
        ): View? {
            return null
        }
    }
}
