package o

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import o.TrackRecordProfile as TrackRecordingProfile

class TrackRecordingProfilePreference(
        title: Int,
        summary: Int
) : ListPreference(
        title,
        summary,
        "KEY_I_TRACK_REC_ACTIVE_PROFILE",
        "0") {

    /**
     * List of cached profiles
     */
    private var cachedProfiles: List<TrackRecordingProfile>? = null

    /**
     * Reloads profiles before the preference is created.
     */
    override fun createPreference(activity: BaseActivity, group: PreferenceGroup): Preference {
        // Reloading here makes a newly created preference show current profiles; the later list
        // calls reuse this cache.
        profiles(true)

        // continue in default mode
        return super.createPreference(activity, group)
    }

    /**
     * Get list of entries for preference.
     */
    override fun entries(): Array<CharSequence> {
        // Entries, values, descriptions and icons all read the same cache, so their positions line
        // up.
        val list = ArrayList<CharSequence>()
        // A null profile list gives an empty array rather than failing.
        profiles(false)?.forEach { profile ->
            list.add(profile.name)
        }
        return list.toTypedArray()
    }

    /**
     * Get list of entry values for preference.
     */
    override fun entryValues(): Array<CharSequence> {
        val list = ArrayList<CharSequence>()
        profiles(false)?.forEach { profile ->
            list.add(profile.profileId.toString())
        }
        return list.toTypedArray()
    }

    /**
     * Get list of entry descriptions for preference.
     */
    override fun entryDescriptions(): Array<CharSequence>? {
        val list = ArrayList<CharSequence>()
        profiles(false)?.forEach { profile ->
            list.add(profile.description())
        }
        return list.toTypedArray()
    }

    override fun entryIcons(): Array<Drawable>? {
        val list = ArrayList<Drawable>()
        profiles(false)?.forEach { profile ->
            list.add(profile.bitmap.toDrawable())
        }
        return list.toTypedArray()
    }

    /**
     * Get all track recording profiles.
     */
    private fun profiles(reload: Boolean): List<TrackRecordingProfile>? {
        // Loads on first use or on a forced reload; a null result is kept and retried on the next
        // call.
        if (reload || cachedProfiles == null) {
            cachedProfiles = ProfileRegistry.loadProfiles()
        }
        return cachedProfiles
    }

    /**
     * Called when user changed selected option
     */
    override fun onChanged() {
        TrackRecording.setActiveProfile(currentValue())
    }
}
