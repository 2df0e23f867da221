package o

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import com.dradenia.locus.core.R
import com.dradenia.locus.core.gis.R as GisR
import app.addCategory
import common.SettingsScreen as SettingsActivity

/**
 * Settings of the track recording (page 40 of the settings tree) and of one of its profiles
 * (page 41), each kept in the app's settings under the profile's keys.
 */
object TrackRecordFunctions {

    /** The profile chosen for recording, the keep-GPS-on setting and a row for each profile. */
    fun addRecordingControls(activity: SettingsActivity, screen: PreferenceScreen, prefManager: PrefsManager) {
        PrefsRegistry.trackRecordActiveProfile.createPreference(activity, screen)
        PrefsRegistry.gpsKeepOnTrackRecord.createPreference(activity, screen)
        val category = addCategory(screen, GisR.string.pref_track_rec_profiles)
        for (profile in ProfileRegistry.loadProfiles()) {
            val pref = Preference(activity)
            pref.key = "SETTINGS_TRACK_REC_PROFILE_" + profile.profileId
            pref.isPersistent = false
            pref.title = profile.name
            pref.summary = profile.description()
            pref.setOnPreferenceClickListener {
                activity.openScreen(41, GisR.string.pref_track_rec_profiles, profile.profileId.toString())
                true
            }
            category.addPreference(pref)
        }
    }

    /** The stored profile [profileId], null if no profile of that ID is stored. */
    fun loadProfile(profileId: Int): TrackRecordProfile? =
        ProfileRegistry.loadProfiles().firstOrNull { it.profileId == profileId }

    /** Name of [profile]. */
    fun addProfileName(category: PreferenceGroup, profile: TrackRecordProfile) {
        add(category, StringSetting(R.string.name, 0, profile.profileNameKey, profile.name))
    }

    /** Row that makes [profile] the one used for recording. */
    fun addProfileActions(activity: SettingsActivity, category: PreferenceGroup, profile: TrackRecordProfile) {
        val pref = Preference(activity)
        pref.key = "SETTINGS_TRACK_REC_PROFILE_USE"
        pref.isPersistent = false
        pref.title = profile.name
        pref.setSummary(GisR.string.track_record)
        pref.setOnPreferenceClickListener {
            PrefsRegistry.trackRecordActiveProfile.setValue(profile.profileId.toString())
            true
        }
        category.addPreference(pref)
    }

    /** The distance and time that part two recorded points. */
    fun addIntervalParams(activity: SettingsActivity, category: PreferenceGroup, profile: TrackRecordProfile) {
        addDistanceParam(category, profile)
        addTimeParam(category, profile)
    }

    /** Least distance between two recorded points (metres). */
    fun addDistanceParam(category: PreferenceGroup, profile: TrackRecordProfile) {
        add(category, StringSetting(0, 0, profile.minStepDistKey, profile.minStepDist.toString()))
    }

    /** Least time between two recorded points (seconds). */
    fun addTimeParam(category: PreferenceGroup, profile: TrackRecordProfile) {
        add(category, StringSetting(0, 0, profile.minStepTimeKey, profile.minStepTime.toString()))
    }

    /** Worst accuracy of a recorded point (metres). */
    fun addAccuracyParam(category: PreferenceGroup, profile: TrackRecordProfile) {
        add(category, StringSetting(0, 0, profile.maxAccuracyKey, profile.maxAccuracy.toString()))
    }

    /** Least speed of a recorded point. */
    fun addSpeedParam(category: PreferenceGroup, profile: TrackRecordProfile) {
        add(category, StringSetting(0, 0, key(profile, "MIN_SPEED"), "0"))
    }

    /** Least change of altitude of a recorded point (metres). */
    fun addAltitudeParam(category: PreferenceGroup, profile: TrackRecordProfile) {
        add(category, StringSetting(0, 0, key(profile, "MIN_ALTITUDE"), "0"))
    }

    /** Style of the recorded line: the default line style of tracks. */
    fun addStylePrefs(activity: SettingsActivity, category: PreferenceGroup, profile: TrackRecordProfile) {
        PrefsRegistry.trackDefaultLineStyle.createPreference(activity, category)
    }

    /** Colour of the recorded line. */
    fun addColorPref(activity: SettingsActivity, category: PreferenceGroup, profile: TrackRecordProfile) {
        add(category, ColorSetting(0, 0, "KEY_I_TRACK_REC_${profile.profileId}_LINE_COLOR", 0xFFFF0000.toInt()))
    }

    /** Width of the recorded line. */
    fun addWidthPref(activity: SettingsActivity, category: PreferenceGroup, profile: TrackRecordProfile) {
        add(category, StringSetting(0, 0, key(profile, "LINE_WIDTH"), "3"))
    }

    private fun key(profile: TrackRecordProfile, name: String) = "KEY_S_TRACK_REC_${profile.profileId}_$name"

    private fun add(category: PreferenceGroup, setting: StoredPreference<*>) {
        setting.createPreference(category.context, category)
    }
}

/** Settings of the panels shown while a track is recorded. */
object TrackRecControlPanels {

    /** A panel: the settings it is shown by. */
    class Panel(private vararg val settings: StoredPreference<*>) {

        /** Adds the panel's settings to [category]. */
        fun addPrefs(activity: BaseActivity, category: PreferenceGroup) {
            settings.forEach { it.createPreference(activity, category) }
        }

        /** Same as [addPrefs]. */
        fun addPreferences(activity: BaseActivity, category: PreferenceGroup) = addPrefs(activity, category)
    }

    /** The side panel of the main screen. */
    fun getMainPanel(): Panel = Panel(PrefsRegistry.menuRightPanelHide)

    /** The dashboard. */
    fun getSecondaryPanel(): Panel = Panel(PrefsRegistry.dashboardEnabled)
}
