/*
 * A toggle setting, off by default and stored under its own key, for a notification when GNSS
 * accuracy becomes good. The preference builds a settings record tagged GNSS_ACCURACY_GOOD and
 * hands out a Holder that supplies the notification's fixed title, an accuracy icon and a default
 * alert-settings object.
 */
package o

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

class GnssAccuracyGoodPreference : TogglePreference(
    com.dradenia.locus.core.gis.R.string.notify_gnss_accuracy_good,
    com.dradenia.locus.core.gis.R.string.notify_gnss_accuracy_good_desc,
    "KEY_B_GNSS_NOTIFY_ACCURACY_GOOD",
    false
) {

    init {
        recordType = RecordType.defaultType()
    }

    override fun createRecord(creators: RecordType): SettingsRecord {
        return SettingsRecord(creators, "GNSS_ACCURACY_GOOD")
    }

    override fun createHolder(): NotifyPreferenceBase<*> {
        return Holder()
    }

    class Holder
        :
        NotifyPreferenceBase<GnssAccuracyGoodPreference>() {

        private val titleText: String
        private val iconRes: Int = com.dradenia.locus.core.R.drawable.ic_symbol_accuracy
        private val alertSettings = NotifyConfig.AlertSettings()

        init {
            titleText = ResourceUtils.getString(com.dradenia.locus.core.gis.R.string.notify_gnss_accuracy_good)
        }

        // Accepts every instance, so any GnssAccuracyGoodPreference is served by this holder.
        override fun matches(preference: GnssAccuracyGoodPreference): Boolean {
            return true
        }

        override fun title(): String {
            return titleText
        }

        override fun iconRes(): Int {
            return iconRes
        }

        override fun alertSettings(): NotifyConfig.AlertSettings {
            return alertSettings
        }

        override fun createView(
            inflater: LayoutInflater,
            layout: LinearLayout,
            preference: GnssAccuracyGoodPreference
        ): View? {
            // Returns null, so this holder adds no custom view of its own to the layout.
            return null
        }
    }
}
