/*
 * Describes a notification toggle for guidance points, on by default, that stores a notification
 * type index and a distance besides its superclass sound settings. Both store keys and both
 * defaults come from app resources rather than literals. GuidingPointView inflates a layout with a
 * distance field and three radio buttons and preselects the stored type. Its bindPref writes the
 * type and distance back only when the entered distance passes validation. The anonymous
 * SoundPanel.Options object ties the sound switch to the current radio choice, and each change of
 * choice refreshes the sound panel.
 */
package o

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import com.dradenia.locus.core.R

class GuidingPointPref : TogglePreference(
    R.string.notification_of_points,
    R.string.pref_guidance_point_notify_desc,
    "KEY_B_GUIDING_WPT_NOTIFY_ENABLED",
    true
) {

    var notifyType: Int = 0
        private set

    var notifyDistance: Float = 0f
        private set

    init {
        initLocalDefaults(PreferenceStore.getDefault())
    }

    /**
     * Each value is read from resources on first access only and then cached for all later reads.
     */
    companion object {
        val onDistance: Int by lazy {
            ResourceUtils.getInt(R.integer.VALUE_GUIDING_PT_NOTIFY_ON_DISTANCE)
        }

        val onDistanceRepeat: Int by lazy {
            ResourceUtils.getInt(R.integer.VALUE_GUIDING_PT_NOTIFY_ON_DISTANCE_REPEAT)
        }

        val increaseWhenCloser: Int by lazy {
            ResourceUtils.getInt(R.integer.VALUE_GUIDING_PT_NOTIFY_INCREASE_WHEN_CLOSER)
        }
    }

    override fun createSettings(key: PreferenceStore): SoundSettings {
        return SoundSettings(key, "GUIDING_WPT")
    }

    /**
     * The distance default is held as an integer resource and widened to Float, so an integer 100
     * becomes 100.0f before it is passed as the fallback.
     */
    override fun load(key: PreferenceStore, refresh: Boolean) {
        super.load(key, refresh)
        val typeKey = ResourceUtils.getString(R.string.KEY_I_GUIDING_PT_NOTIFY_TYPE)
        notifyType = key.get(
            typeKey,
            ResourceUtils.getInt(R.integer.DEFAULT_GUIDING_PT_NOTIFY_TYPE)
        )
        val distKey = ResourceUtils.getString(R.string.KEY_F_GUIDING_PT_NOTIFY_DISTANCE)
        notifyDistance = key.get(
            distKey,
            ResourceUtils.getInt(R.integer.DEFAULT_GUIDING_PT_NOTIFY_DISTANCE).toFloat()
        )
    }

    /**
     * Resolves the same resource keys as load, so a saved value is found again on the next load.
     */
    override fun save(key: PreferenceStore) {
        super.save(key)
        val typeKey = ResourceUtils.getString(R.string.KEY_I_GUIDING_PT_NOTIFY_TYPE)
        key.put(typeKey, notifyType)
        val distKey = ResourceUtils.getString(R.string.KEY_F_GUIDING_PT_NOTIFY_DISTANCE)
        key.put(distKey, notifyDistance)
    }

    override fun createNotifyPref(): NotifyPreferenceBase<*> {
        return GuidingPointView()
    }

    class GuidingPointView : NotifyPreferenceBase<GuidingPointPref>() {
        private val titleText: String =
            ResourceUtils.getString(R.string.points) + " - " + ResourceUtils.getString(R.string.notification)
        private val iconResId: Int = R.drawable.ic_notify_sounds_wpt
        /**
         * Stays null until inflateView finishes, and isSoundEnabled keys off that null.
         */
        private var radioGroup: GeomTypeGroup? = null
        private val settings = object : SoundPanel.Options() {
            override fun isVoiceEnabled(): Boolean = true
            override fun isSoundEnabled(): Boolean {
                // enabled until the radio group exists, then only for the second option
                return radioGroup == null || radioGroup!!.selectedIndex() == 1
            }
        }
        /**
         * Being lateinit, it makes bindPref throw UninitializedPropertyAccessException if bindPref
         * is called before inflateView.
         */
        private lateinit var distanceField: DistanceField

        override fun matches(pref: TogglePreference): Boolean {
            return bindPref(pref as GuidingPointPref)
        }

        override fun label(): CharSequence {
            return title()
        }

        override fun createView(
            inflater: LayoutInflater,
            parent: LinearLayout,
            pref: TogglePreference
        ): View {
            return inflateView(inflater, parent, pref as GuidingPointPref)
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
            view: GuidingPointPref
        ): View {
            val root = inflater.inflate(
                R.layout.pref_notify_guiding_pt,
                parent,
                false
            )
            distanceField = bindDistance(root, view.notifyDistance)
            // The stored type is set, and later read, as an index into this group. The order in
            // which the three buttons are added therefore decides what each saved number means.
            val group = GeomTypeGroup()
            group.addButton(root.findViewById<RadioButton>(R.id.radio_button_notify_on_distance))
            group.addButton(root.findViewById<RadioButton>(R.id.radio_button_sound_increasing))
            group.addButton(root.findViewById<RadioButton>(R.id.radio_button_notify_on_distance_repeat))
            // Refreshing lets the panel re-query isSoundEnabled, whose answer depends on the
            // button now selected.
            group.setOnChange { _ ->
                getSoundPanel()?.refresh()
            }
            group.setSelection(view.notifyType)
            // This is assigned only after setSelection, so during that call the field is still
            // null and sound counts as enabled.
            radioGroup = group
            return root
        }

        protected fun bindPref(pref: GuidingPointPref): Boolean {
            // only a positive distance is accepted
            val distanceM = UnitsFormatter.parseDistance(
                distanceField.value(),
                UnitsFormatter.getDistanceFormat()
            ) { value: Double -> value > 0.0 }.toFloat()
            // Returns before touching pref, so a rejected distance leaves both the type and the
            // distance unchanged.
            if (!NumberUtils.isValid(distanceM)) {
                return false
            }
            // The !! throws if the view was never inflated, because radioGroup is then still null.
            pref.notifyType = radioGroup!!.selectedIndex()
            pref.notifyDistance = distanceM
            return true
        }
    }
}
