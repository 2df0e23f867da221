/*
 * Defines an on/off preference, off by default, for notifying when a GPS fix is acquired, with
 * sound settings kept under "GPS_FIX_ACQUIRE". Its Notify dialog, built on NotifyPreferenceBase,
 * supplies only a title, an icon and its own alert config, and adds no extra content.
 */
package o

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R

/**
 * Notify configuration for acquired GPS fix.
 */
class GpsFixNotifyPreference : TogglePreference(R.string.notify_gps_acquire_fix,
        R.string.notify_gps_acquire_fix_desc, "KEY_B_GPS_NOTIFY_FIX_ACQUIRED_ENABLED", false) {

    init {
        store = PreferenceStore.defaultStore()
    }

    override fun createSettings(
            store: PreferenceStore): SoundSettings = SoundSettings(store, "GPS_FIX_ACQUIRE")

    override fun createNotifyBase(): NotifyPreferenceBase<*> = Notify()

    /**
     * Notify dialog.
     */
    class Notify : NotifyPreferenceBase<GpsFixNotifyPreference>() {

        private val title: String = ResourceUtils.getString(R.string.notify_gps_acquire_fix)
        private val icon: Int = R.drawable.ic_notify_gps_fix_acquired
        // Created once per dialog instance, so every call to getAlertConfig returns the same
        // object.
        private val config: AlertSettingsHolder.Config = AlertSettingsHolder.Config()

        public override fun getDialogTitle(): CharSequence {
            return getTitleText()
        }

        protected fun getTitleText(): String {
            return title
        }

        override fun getIconRes(): Int {
            return icon
        }

        override fun getAlertConfig(): AlertSettingsHolder.Config {
            return config
        }

        override fun createContent(inflater: LayoutInflater, layout: LinearLayout,
                n: GpsFixNotifyPreference): View? {
            return null
        }

        // This check never blocks saving, so Set succeeds whenever the base class's alert holder
        // is ready.
        override fun canNotify(s: GpsFixNotifyPreference): Boolean {
            return true
        }
    }
}
