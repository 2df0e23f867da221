/*
 * Defines the preference for notifying when a GNSS fix is acquired, off by default, with its sound
 * settings stored under the GPS_FIX_ACQUIRE prefix and edited through the shared sound, vibrate
 * and notify dialog.
 */
package com.dradenia.locus.settings.dialogs.soundVibrateNotify

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R
import o.AppSettings
import common.NotifyHelper
import o.NotificationCollector as NotifyPref
import o.SoundSettings as NotifySettings
import o.ResourceUtils

class PrefNotifyGnssFixGet : NotifyPref(
	R.string.notify_gps_acquire_fix,
	R.string.notify_gps_acquire_fix_desc,
	"KEY_B_GPS_NOTIFY_FIX_ACQUIRED_ENABLED",
	false
) {

	init {
		setSettings(AppSettings.instance)
	}

	override fun createHelperSettings(settingsEx: AppSettings): NotifySettings {
		return NotifySettings(settingsEx, "GPS_FIX_ACQUIRE")
	}

	override fun createDialog(): ASoundVibrateNotifyDialog<*>? {
		return SoundVibrateNotifyDialog()
	}

	class SoundVibrateNotifyDialog : ASoundVibrateNotifyDialog<PrefNotifyGnssFixGet>() {

		// captions
		private val title = ResourceUtils.getS(R.string.notify_gps_acquire_fix)
		private val iconRes = R.drawable.ic_notify_gps_fix_acquired

		// helpers
		private val helperConfig = NotifyHelper.Config()

		override fun getTitle(): CharSequence {
			return title
		}

		override fun createContentView(
			inflater: LayoutInflater,
			llContent: LinearLayout,
			pref: PrefNotifyGnssFixGet
		): View? {
			// No extra content is added, so the dialog shows only the base switch and the
			// NotifyHelper settings.
			return null
		}

		override fun checkPref(pref: PrefNotifyGnssFixGet): Boolean {
			// With nothing of its own to validate, saving depends only on NotifyHelper.isValid().
			return true
		}

		override fun getHelperConfig() = helperConfig

		override fun getIconRes() = iconRes
	}
}
