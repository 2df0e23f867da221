/*
 * Declares a toggle preference with the notify-next-turn title and summary strings, stored under
 * the KEY_B_GUIDING_TRACK_NOTIFY_ON_SWITCH_ENABLED key and off by default. Its sound settings are
 * loaded from the given store under the GUIDING_TRACK_ON_SWITCH key. The item it creates for
 * display is the nested Setting: it is in use for every preference, its condition returns true
 * every time, and it builds no custom view.
 */
package o

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.dradenia.locus.core.R

/**
 * Setting for guidance notification on switch to the next track point.
 */
class NextTurnNotifySetting : TogglePreference(
    R.string.notify_next_turn,
    R.string.pref_guidance_notify_next_trackpoint,
    "KEY_B_GUIDING_TRACK_NOTIFY_ON_SWITCH_ENABLED",
    false) {

    init {
        // The store is set in init, so the toggle reads and writes the default PreferenceStore
        // from construction on.
        setStore(PreferenceStore.getDefault())
    }

    override fun loadSettings(preferences: PreferenceStore): SoundSettings {
        return SoundSettings(
            preferences,
            "GUIDING_TRACK_ON_SWITCH"
        )
    }

    override fun createItem(): NotifyPreferenceBase<*> {
        return Setting()
    }

    class Setting : NotifyPreferenceBase<NextTurnNotifySetting>() {

        /**
         * Main title for preference.
         */
        override val title: String = ResourceUtils.loadString(R.string.notify_next_turn)

        /**
         * Condition that is always met for this setting.
         */
        private val holder = object : AlertSettingsHolder.Condition() {
            override fun isMet(): Boolean {
                return true
            }
        }

        override val iconRes: Int
            get() = R.drawable.ic_notify_sounds_track

        override fun use(pref: NextTurnNotifySetting): Boolean {
            return true
        }

        override fun createView(
            inflater: LayoutInflater, layout: LinearLayout,
            pref: NextTurnNotifySetting): View? {
            return null
        }

        override fun getHolder(): AlertSettingsHolder.Condition {
            return holder
        }
    }
}
