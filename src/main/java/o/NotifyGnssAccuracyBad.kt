/*
 * Defines a toggle preference for the bad-GNSS-accuracy notification, giving it the default
 * preference creators, a sound settings group named GNSS_ACCURACY_BAD and a nested Config. Config
 * supplies the notification's icon, summary text and panel handler. Config casts each preference
 * it receives to NotifyGnssAccuracyBad, so any other TogglePreference subtype throws a
 * ClassCastException.
 */
package o

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.gis.R

class NotifyGnssAccuracyBad : TogglePreference(
    R.string.notify_gnss_accuracy_bad,
    R.string.notify_gnss_accuracy_bad_desc,
    "KEY_B_GNSS_NOTIFY_ACCURACY_BAD",
    false
) {

    init {
        this.creator = PreferenceCreators.instance.defaultCreators
    }

    override fun createSettings(creators: PreferenceCreators): SoundSettings {
        return SoundSettings(creators, "GNSS_ACCURACY_BAD")
    }

    override fun createNotifyPreference(): NotifyPreferenceBase<*> {
        return Config()
    }

    class Config : NotifyPreferenceBase<TogglePreference>() {

        protected fun isEnabled(pref: NotifyGnssAccuracyBad): Boolean {
            return true
        }

        override val icon: Int = com.dradenia.locus.core.R.drawable.ic_symbol_accuracy
        /**
         * This is resolved once, when Config is built, so summary keeps returning the same text
         * afterwards.
         */
        protected val titleText: String = Strings.get(R.string.notify_gnss_accuracy_bad)
        override val panel: NotifyPanel.Handler = NotifyPanel.Handler()

        /**
         * Every NotifyGnssAccuracyBad is accepted, because isEnabled returns true regardless of
         * its argument.
         */
        override fun accepts(n: TogglePreference): Boolean {
            return isEnabled(n as NotifyGnssAccuracyBad)
        }

        override fun summary(): CharSequence {
            return titleText
        }

        override fun createView(inflater: LayoutInflater, layout: LinearLayout, n: TogglePreference): View? {
            return buildView(inflater, layout, n as NotifyGnssAccuracyBad)
        }

        protected fun buildView(
            inflater: LayoutInflater,
            layout: LinearLayout,
            pref: NotifyGnssAccuracyBad
        ): View? {
            val view: View? = null
            return view
        }
    }
}
