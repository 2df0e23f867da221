package o

import com.dradenia.locus.gis.core.MainActivityGis

/**
 * What the main screen does for the open project on the user's request.
 */
object ProjectActions {

    /**
     * Offers a new recording into the project: makes [profile] the one recordings use and shows
     * the recording panel of the main screen ([host] when it is the main screen, else the screen
     * shown now).
     */
    fun showRecording(host: BaseActivity, profile: TrackRecordProfile) {
        TrackRecording.setActiveProfile(profile.profileId)
        val screen = host as? MainActivityGis ?: AppContext.currentActivity as? MainActivityGis ?: return
        screen.trackRecordingPanelController.create()
    }
}
