package o

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.dradenia.locus.core.R
import app.Logger4

/**
 * Object for singular supervision of state of global Rec.
 */
object RecordingManager {

    /**
     * Currently selected profile.
     */
    private var currentProfile: Profile? = null

    /**
     * True whenever recording is ON. Be aware, that active recording
     * can be paused.
     */
    @JvmField
    var recording = false

    /**
     * True whenever recording is paused. Please note that "field" is valid
     * only when recording is ON.
     */
    @JvmField
    var reporting = false

    /**
     * Current profile tied to recording.
     */
    @JvmStatic
    val recProfile: Profile
        get() {
            // Once resolved, the profile is cached, and later reads skip preferences and the
            // registry.
            currentProfile?.let {
                return (it)
            }

            // load and save last profile as active
            val i = AppHolder.prefs.recProfileId.intValue()
            // The stored ID is tried first, then the first registry ID, which is written back to
            // preferences, and last a dummy.
            val h = if (ProfileRegistry.exists(i)) {
                ProfileRegistry.getById(i)!!
            } else {
                val list = ProfileRegistry.getProfileIds()
                if (list.count() > 0) {
                    Logger4.d("recProfile, unable to load previous profile, using first available: " + list.get(0))
                    AppHolder.prefs.recProfileId.setValue(list.get(0).toString())
                    ProfileRegistry.getById(list.get(0))!!
                } else {
                    // profile not available, use a dummy one
                    Logger4.d("recProfile, unable to load previous profile, and no profile found, using DUMMY!")
                    // The dummy is not written to preferences but is cached below, so it stays
                    // current until another profile is set.
                    Profile(0)
                }
            }
            // This caches the profile and notifies the profile observer, even though this is only
            // a getter read.
            setCurrentProfile(h)
            return h
        }

    @JvmStatic
    var storedValue = 0L

    @JvmField
    var distance = 0.0

    @JvmField
    var counter = 0

    /**
     * Current recording state.
     */
    @JvmStatic
    val currentState: RecordingState
        get() {
            // Paused state counts only while recording; reporting true with recording false still
            // gives INACTIVE.
            return if (recording) {
                if (reporting) {
                    RecordingState.PAUSED
                } else {
                    RecordingState.RECORDING
                }
            } else {
                RecordingState.INACTIVE
            }
        }

    /**
     * Set current profile.
     * @param recProfile profile for set
     */
    private fun setCurrentProfile(recProfile: Profile?) {
        currentProfile = recProfile
        if (recProfile != null) {
            // A null profile clears the cache without notifying observers.
            AppContext3.recording().profileObserver().onSelected(recProfile)
        }
    }

    /**
     * Check if specified name matches currently selected profile.
     * @param name name to check
     * @return <code>true</code> if current matches
     */
    fun matchesName(name: String): Boolean {
        // Reading recProfile here may first resolve, cache and announce a profile.
        return StringMatcher.matches(recProfile.name, name)
    }

    /**
     * Apply specified profile ID as active profile for recording.
     * @param profileId ID of profile to activate
     * @return <code>true</code> if profile with specified ID founded
     */
    fun applyById(profileId: Int): Boolean {
        val profile = ProfileRegistry.getById(profileId)
        if (profile == null) {
            // On a miss, only the toast appears; the current profile and preferences stay
            // unchanged.
            Messages.Toaster.show(
                    text = ResourceReader.formatString(R.string.profile_X_not_found, profileId as Any),
                    length = Messages.Toaster.Duration.LONG)
            return false
        }

        saveProfile(profile)
        return true
    }

    /**
     * Apply specified profile as active profile for recording.
     * @param pName name of profile to activate
     * @return <code>true</code> if profile with specified name founded
     */
    fun applyByName(pName: String): Boolean {
        val profile = ProfileRegistry.getByName(pName)
        if (profile == null) {
            Messages.Toaster.show(
                    text = ResourceReader.formatString(R.string.profile_X_not_found, pName as Any),
                    length = Messages.Toaster.Duration.LONG)
            return false
        }

        saveProfile(profile)
        return true
    }

    /**
     * Store ID of profile in settings, if it differs, and set it as current.
     * @param profile profile to save
     */
    @JvmStatic
    fun saveProfile(profile: Profile) {
        // check if profile needs to be changed
        if (AppHolder.prefs.recProfileId.intValue() != profile.id) {
            // Preferences are written only when the ID differs, but setCurrentProfile below always
            // runs, so observers are notified even for the same ID.
            AppHolder.prefs.recProfileId.setValue(profile.id.toString())
        }
        setCurrentProfile(profile)
    }

    /**
     * Update profile and notify about the change.
     * @param profile profile to save
     */
    fun update(profile: Profile) {
        // check if profile is in use
        val isToUse = recProfile.id == profile.id

        // save profile and refresh its view
        if (isToUse) {
            // The cached instance is replaced by the passed object even when its ID is unchanged.
            saveProfile(profile)

            // The view with this fixed ID may be absent, in which case refresh is skipped.
            val tmapView = AppContext3.mapView().customView(999899899L)
            tmapView?.refresh()
        }
        // Every call reaches onUpdated; when the profile is in use, onSelected has already fired
        // from saveProfile.
        AppContext3.recording().profileObserver().onUpdated(profile, isToUse)
    }

    /**
     * Show menu for adding waypoints to track record.
     */
    fun attachDragMenu(dragEnd: DragEndHost, anchorView: View, tag: Int = 0) {
        ActionButtonController(dragEnd, anchorView, MenuCallbacks(tag, dragEnd))
    }

    /**
     * Menu for adding various types of waypoints to track record.
     */
    class MenuCallbacks internal constructor(
            private val collectionTag: Int,
            private val fRefHost: DragEndHost) : ActionButtonController.Callbacks {

        override fun key(): String {
            return "KEY_I_TRACK_RECORD_ADD_WPT_TYPE"
        }

        override fun createIcon(): Drawable {
            val drawable = DrawableBuilder.fromRes(R.drawable.ic_point_add_to_track)
            // Tag 0 leaves the icon untinted; any other value is passed to tint.
            if (collectionTag != 0) {
                drawable.tint(collectionTag)
            }
            return drawable.build()
        }

        override fun items(): List<ActionButtonController.Item> {
            val items = ArrayList<ActionButtonController.Item>()

            // The item IDs 0x01 to 0x04 must match the branches in onItemClick.
            items.add(
                    ActionButtonController.Item(
                            id = 0x01,
                            titleRes = R.string.add_new_point,
                            iconRes = R.drawable.ic_point_add))
            items.add(
                    ActionButtonController.Item(
                            id = 0x02,
                            titleRes = R.string.add_point_photo,
                            iconRes = R.drawable.ic_photo_add))
            items.add(
                    ActionButtonController.Item(
                            id = 0x03,
                            titleRes = R.string.add_point_audio,
                            iconRes = R.drawable.ic_audio_add))
            items.add(
                    ActionButtonController.Item(
                            id = 0x04,
                            titleRes = R.string.add_point_video,
                            iconRes = R.drawable.ic_camera_add))

            return items
        }

        override fun onItemClick(view: View, tapCoordinates: Int): Boolean {
            // Unknown IDs return false, so the click is reported as not handled.
            when (tapCoordinates) {
                // fRefHost is cast to Context; a host that is not a Context throws
                // ClassCastException.
                0x01 -> PointCreator.start(fRefHost as Context, mode = "edit")

                0x02 -> PointCreator.start(fRefHost as Context, mode = "edit_photo_add")

                0x03 -> PointCreator.start(fRefHost as Context, mode = "edit_audio_add")

                0x04 -> PointCreator.start(fRefHost as Context, mode = "edit_video_add")

                else -> return false
            }
            return true
        }

        override fun onItemView(view: View, tapCoordinates: Int): ActionButtonController.Result? {
            // No item supplies its own result here.
            return null
        }
    }

    /**
     * Possible states.
     */
    enum class RecordingState {
        INACTIVE,
        RECORDING,
        PAUSED
    }

    /**
     * Listener for state changes.
     */
    interface OnChangeListener {

        fun onChanged(value: Boolean)
    }
}
