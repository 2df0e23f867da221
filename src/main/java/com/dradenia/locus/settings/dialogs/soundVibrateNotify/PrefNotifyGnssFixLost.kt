/*
 * Defines the preference for notifying when a GNSS fix is lost, off by default, with sound
 * settings under the GPS_FIX_LOST prefix and an extra repeat interval in seconds. Its dialog adds
 * a checkbox and a seconds field. On confirmation, checkPref copies their value into repeatSec
 * before the base dialog saves the helper settings and the enabled flag.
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

class PrefNotifyGnssFixLost : NotifyPref(
	R.string.notify_gps_lost_fix,
	R.string.notify_gps_lost_fix_desc,
	"KEY_B_GPS_NOTIFY_FIX_LOST_ENABLED",
	false
) {

	/**
	 * Truth for repeat notification mechanism, in seconds.
	 */
	var repeatSec = 0
		private set

	init {
		setSettings(AppSettings.instance)
	}

	override fun createHelperSettings(settingsEx: AppSettings): NotifySettings {
		return NotifySettings(settingsEx, "GPS_FIX_LOST")
	}

	override fun createDialog(): ASoundVibrateNotifyDialog<*>? {
		return SoundVibrateNotifyDialog()
	}

	override fun load(settingsEx: AppSettings) {
		// The base state loads first, and a missing repeat key yields 0, which leaves the repeat
		// checkbox unchecked in the dialog.
		super.load(settingsEx)

		// repeat in seconds
		repeatSec = settingsEx["KEY_I_GPS_SOUND_LOST_FIX_REPEAT_SEC", 0]
	}

	override fun save(settingsEx: AppSettings) {
		super.save(settingsEx)

		// repeat in seconds
		settingsEx.put("KEY_I_GPS_SOUND_LOST_FIX_REPEAT_SEC", repeatSec)
	}

	class SoundVibrateNotifyDialog : ASoundVibrateNotifyDialog<PrefNotifyGnssFixLost>() {

		// captions
		private val title = ResourceUtils.getS(R.string.notify_gps_lost_fix)
		private val iconRes = R.drawable.ic_notify_gps_fix_lost

		// helpers
		private val helperConfig = NotifyHelper.Config()

		private var repeatViews: Array<View>? = null

		override fun getTitle(): CharSequence {
			return title
		}

		/**
		 * A repeatSec of 30 checks the box and shows "30" in the field, while 0 leaves the box
		 * unchecked and the field empty.
		 */
		override fun createContentView(inflater: LayoutInflater, llContent: LinearLayout,
		                               pref: PrefNotifyGnssFixLost): View? {
			// initialize content
			val view = inflater.inflate(R.layout.pref_notify_gps_fix_lost, llContent, false)

			// bind content
			repeatViews = bindRepeatViews(view, pref.repeatSec)

			// return content
			return view
		}

		override fun checkPref(pref: PrefNotifyGnssFixLost): Boolean {
			// An unchecked box stores 0 whatever the field holds, while a checked box stores the
			// parsed field value.
			pref.repeatSec = readRepeatSeconds(repeatViews)
			return true
		}

		override fun getHelperConfig() = helperConfig

		override fun getIconRes() = iconRes
	}

	companion object
}
