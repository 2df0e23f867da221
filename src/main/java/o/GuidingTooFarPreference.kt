/*
 * A toggle preference, on by default, for notifying that the guiding track is too far away. It
 * also stores a repeat interval and a distance under its own settings keys. loadSettings and
 * saveSettings extend the parent's handling with these two values. The nested Holder inflates an
 * editor seeded from them and copies the edited values back only when the distance is valid.
 */
package o

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R

/**
 * Notify that guiding track is too far away.
 */
class GuidingTooFarPreference :
    TogglePreference(R.string.notify_out_of_track, R.string.notify_out_of_track_desc, "KEY_B_NAVIGATION_NOTIFY_TOO_FAR_ENABLED", true) {

    /**
     * Repeat interval in seconds.
     */
    var repeatSec = 0
        private set

    var distance = 0f
        private set

    init {
        setSettings(AppSettings.create())
    }

    override fun createSettings(creators: AppSettings): SoundSettings {
        return SoundSettings(creators, "NAVIGATION_TOO_FAR")
    }

    override fun createHolder(): NotifyPreferenceBase<*> {
        return Holder()
    }

    override fun loadSettings(creators: AppSettings, z: Boolean) {
        super.loadSettings(creators, z)
        repeatSec = creators.get("KEY_I_NAVIGATION_NOTIFY_TOO_FAR_REPEAT_SEC", 0)
        // When nothing is stored, the defaults are a repeat interval of 0 seconds and a distance
        // of 200.
        distance = creators.get("KEY_F_NAVIGATION_NOTIFY_DISTANCE", 200f)
    }

    override fun saveSettings(creators: AppSettings) {
        super.saveSettings(creators)
        creators.put("KEY_I_NAVIGATION_NOTIFY_TOO_FAR_REPEAT_SEC", repeatSec)
        creators.put("KEY_F_NAVIGATION_NOTIFY_DISTANCE", distance)
    }
    /**
     * Holder used to show the preference.
     */
    class Holder : NotifyPreferenceBase<TogglePreference>() {

        /**
         * Views for setting the repeat interval.
         */
        private var views: Array<View>? = null
        private lateinit var valueHolder: ValueHolder

        /**
         * The cast ties the Holder to GuidingTooFarPreference, and any other TogglePreference
         * throws ClassCastException. A false result means the typed distance was rejected.
         */
        override fun matches(n: TogglePreference): Boolean {
            return bind(n as GuidingTooFarPreference)
        }

        override val title: String = Strings.get(R.string.notify_out_of_track)

        override val iconRes: Int = R.drawable.ic_notify_sounds_nav

        override fun createView(inflater: LayoutInflater, layout: LinearLayout, n: TogglePreference): View? {
            return inflateView(inflater, layout, n as GuidingTooFarPreference)
        }

        override val alertReceiver: AlertSettingsHolder.Callback = object : AlertSettingsHolder.Callback() {
            override fun isEnabled(): Boolean {
                return true
            }
        }

        private fun inflateView(inflater: LayoutInflater, layout: LinearLayout, pref: GuidingTooFarPreference): View {
            val v = inflater.inflate(R.layout.pref_notify_guiding_track_too_far, layout, false)
            // Both views are seeded from the current preference values. Because valueHolder is
            // lateinit, inflateView must run before bind, or bind throws
            // UninitializedPropertyAccessException.
            views = findViews(v, pref.repeatSec)
            valueHolder = findValueHolder(v, pref.distance)
            return v
        }

        private fun bind(pref: GuidingTooFarPreference): Boolean {
            val distance = valueHolder.value
            // The typed text is parsed in the current distance unit with a check that the value is
            // above zero. The Float result is checked again, so a zero or negative value returns
            // false before anything is assigned.
            val compute = ValueParser.parse(distance, ValueParser.distanceUnit()) { it > 0.0 }.toFloat()
            if (!DoubleChecks.isPositive(compute)) {
                return false
            }
            // Both fields are written only after the distance passes, so a rejected edit changes
            // neither the repeat interval nor the distance.
            pref.repeatSec = readRepeat(views)
            pref.distance = compute
            return true
        }
    }

    companion object
}
