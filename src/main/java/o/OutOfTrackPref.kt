/*
 * Describes an out-of-track notification toggle, off by default, that stores a repeat interval in
 * seconds and a distance, passing 0 and 250.0f to the store as fallbacks. OutOfTrackView inflates
 * one layout and binds the interval views and the distance field from the current values. Its
 * bindPref copies both back only after the distance passes validation. createView must come before
 * matches, since matches reads the views and the field set during inflation.
 */
package o

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R

class OutOfTrackPref : TogglePreference(
    R.string.notify_out_of_track,
    R.string.notify_out_of_track_desc,
    "KEY_B_GUIDING_TRACK_NOTIFY_TOO_FAR_ENABLED",
    false
) {
    var repeatSec: Int = 0
        private set

    var distance: Float = 0f
        private set

    init {
        initLocalDefaults(PreferenceStore.getDefault())
    }

    companion object

    override fun createSettings(key: PreferenceStore): SoundSettings {
        return SoundSettings(key, "GUIDING_TRACK_TOO_FAR")
    }

    /**
     * Superclass values are loaded before the two fields; these literal keys must match the ones
     * used in save.
     */
    override fun load(key: PreferenceStore, refresh: Boolean) {
        super.load(key, refresh)
        repeatSec = key.get(
            "KEY_I_GUIDING_TRACK_NOTIFY_TOO_FAR_REPEAT_SEC",
            0
        )
        distance = key.get(
            "KEY_F_GUIDING_TRACK_NOTIFY_TOO_FAR_DISTANCE",
            250.0f
        )
    }

    override fun save(key: PreferenceStore) {
        super.save(key)
        key.put("KEY_I_GUIDING_TRACK_NOTIFY_TOO_FAR_REPEAT_SEC", repeatSec)
        key.put("KEY_F_GUIDING_TRACK_NOTIFY_TOO_FAR_DISTANCE", distance)
    }

    override fun createNotifyPref(): NotifyPreferenceBase<*> {
        return OutOfTrackView()
    }

    class OutOfTrackView : NotifyPreferenceBase<OutOfTrackPref>() {
        private val titleText: String = ResourceUtils.getString(R.string.notify_out_of_track)
        private val iconResId: Int = R.drawable.ic_notify_sounds_track
        private var viewArray: Array<View>? = null
        /**
         * Only the voice switch is overridden; every other option keeps its SoundPanel.Options
         * behaviour.
         */
        private val settings = object : SoundPanel.Options() {
            override fun isVoiceEnabled(): Boolean = true
        }
        /**
         * Being lateinit, it makes bindPref throw if inflateView has not yet assigned it.
         */
        private lateinit var distanceField: DistanceField

        override fun label(): CharSequence {
            return title()
        }

        override fun createView(
            inflater: LayoutInflater,
            parent: LinearLayout,
            pref: TogglePreference
        ): View {
            return inflateView(inflater, parent, pref as OutOfTrackPref)
        }

        override fun matches(pref: TogglePreference): Boolean {
            return bindPref(pref as OutOfTrackPref)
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
            view: OutOfTrackPref
        ): View {
            val root = inflater.inflate(
                R.layout.pref_notify_guiding_track_too_far,
                parent,
                false
            )
            viewArray = bindViews(root, view.repeatSec)
            distanceField = bindDistance(root, view.distance)
            return root
        }

        protected fun bindPref(pref: OutOfTrackPref): Boolean {
            // only a positive distance is accepted
            val distanceM = UnitsFormatter.parseDistance(
                distanceField.value(),
                UnitsFormatter.getDistanceFormat()
            ) { value: Double -> value > 0.0 }.toFloat()
            // Returns false before writing anything, so a rejected distance also throws away an
            // edited repeat interval.
            if (!NumberUtils.isValid(distanceM)) {
                return false
            }
            // viewArray is null here if inflateView never ran, and it is handed to readValue
            // without a check.
            pref.repeatSec = readValue(viewArray)
            pref.distance = distanceM
            return true
        }
    }
}
