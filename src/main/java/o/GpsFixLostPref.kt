/*
 * Describes a notification toggle that is off unless stored otherwise. Next to the settings its
 * superclass loads and saves, it persists a repeat interval in seconds, and it supplies an editor
 * view for that interval. createNotifyPref hands out a GpsFixLostView, whose createView inflates
 * the layout and binds the current repeatSec. Its matches later reads the edited value back into
 * the preference. createView has to run before matches, because matches reads the views that
 * createView stored.
 */
package o

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R

class GpsFixLostPref : TogglePreference(
    R.string.notify_gps_lost_fix,
    R.string.notify_gps_lost_fix_desc,
    "KEY_B_GPS_NOTIFY_FIX_LOST_ENABLED",
    false
) {
    var repeatSec: Int = 0
        private set

    init {
        initLocalDefaults(PreferenceStore.getDefault())
    }

    companion object

    override fun createSettings(key: PreferenceStore): SoundSettings {
        return SoundSettings(key, "GPS_FIX_LOST")
    }

    /**
     * Superclass state is loaded first, then the repeat interval, with 0 passed to the store as
     * the fallback.
     */
    override fun load(key: PreferenceStore, refresh: Boolean) {
        super.load(key, refresh)
        repeatSec = key.get(
            "KEY_I_GPS_SOUND_LOST_FIX_REPEAT_SEC",
            0
        )
    }

    /**
     * Writes under the same key that load reads, so the two key strings must change together.
     */
    override fun save(key: PreferenceStore) {
        super.save(key)
        key.put("KEY_I_GPS_SOUND_LOST_FIX_REPEAT_SEC", repeatSec)
    }

    override fun createNotifyPref(): NotifyPreferenceBase<*> {
        return GpsFixLostView()
    }

    class GpsFixLostView : NotifyPreferenceBase<GpsFixLostPref>() {
        /**
         * Null until inflateView runs; bindPref passes it to readValue as it stands.
         */
        private var viewArray: Array<View>? = null
        private val titleText: String = ResourceUtils.getString(R.string.notify_gps_lost_fix)
        private val iconResId: Int = R.drawable.ic_notify_gps_fix_lost
        private val settings = SoundPanel.Options()

        override fun label(): CharSequence {
            return title()
        }

        override fun createView(
            inflater: LayoutInflater,
            parent: LinearLayout,
            pref: TogglePreference
        ): View {
            // The cast throws ClassCastException if a different TogglePreference subtype is passed
            // in.
            return inflateView(inflater, parent, pref as GpsFixLostPref)
        }

        override fun matches(pref: TogglePreference): Boolean {
            return bindPref(pref as GpsFixLostPref)
        }

        override fun settingsHolder(): SoundPanel.Options {
            return settings
        }

        protected fun title(): String {
            return titleText
        }

        override fun iconRes(): Int {
            return iconResId
        }

        protected fun inflateView(
            inflater: LayoutInflater,
            parent: LinearLayout,
            view: GpsFixLostPref
        ): View {
            val root = inflater.inflate(
                R.layout.pref_notify_gps_fix_lost,
                parent,
                false
            )
            viewArray = bindViews(root, view.repeatSec)
            return root
        }

        /**
         * Returns true for any input, because no check is applied to the interval read back from
         * the views.
         */
        protected fun bindPref(pref: GpsFixLostPref): Boolean {
            pref.repeatSec = readValue(viewArray)
            return true
        }
    }
}
