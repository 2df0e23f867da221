package o

import android.os.Looper
import android.view.View
import android.widget.Spinner
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The recording profiles on the track recording screen (`TrackRecordFragment`'s profile list, on
 * `ProfileRegistry` and `TrackRecording`): the stored profiles are listed by ID with the active
 * one shown, a profile picked becomes the active one, and a recording started then takes its
 * activity type; with none stored the default profile is listed alone.
 */
@RunWith(RobolectricTestRunner::class)
class RecordingProfileRulesTest {

    private lateinit var controller: ActivityController<MainActivityGis>

    @Test
    fun activeProfileShownAndAPickedOneRecords() {
        profile(5, "Bike", 3)
        profile(2, "Walk", 4)
        active("5")
        val view = openScreen()
        val spinner = view.findViewById<Spinner>(R.id.spinner_recording_profiles)
        assertEquals(2, spinner.adapter.count)
        assertEquals(1, spinner.selectedItemPosition)
        assertEquals("5", AppSettings.getString("KEY_I_TRACK_REC_ACTIVE_PROFILE"))

        // "Walk" picked: it records now, with its activity type
        spinner.setSelection(0)
        idle()
        assertEquals("2", AppSettings.getString("KEY_I_TRACK_REC_ACTIVE_PROFILE"))
        view.findViewById<View>(R.id.circle_button_rec).performClick()
        idle()
        assertEquals(4, RecordingController.session!!.track.mode)
    }

    @Test
    fun withoutStoredProfilesTheDefaultOneIsListed() {
        val view = openScreen()
        val spinner = view.findViewById<Spinner>(R.id.spinner_recording_profiles)
        assertEquals(1, spinner.adapter.count)
        assertEquals(view.context.getString(com.dradenia.locus.core.R.string.my_profile),
            (spinner.adapter.getItem(0) as ListItem).title.toString())
    }

    // the recording ends unsaved, the screen closes, the profiles stored here go
    @After
    fun tearDown() {
        RecordingController.finish(false)
        TrackRecLayoutHelper.setState(TrackRecLayoutHelper.RecState.INACTIVE)
        ActivityCallbacks.isRecording = false
        if (::controller.isInitialized) controller.pause().stop().destroy()
        AppSettings.sharedPreferences.edit().apply {
            for (k in AppSettings.sharedPreferences.all.keys) {
                if (k.startsWith("KEY_S_TRACK_REC_") || k.startsWith("KEY_I_TRACK_REC_")) remove(k)
            }
        }.commit()
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    // a stored profile [id] named [name] recording activity [type]
    private fun profile(id: Int, name: String, type: Int) {
        AppSettings.sharedPreferences.edit()
            .putString("KEY_S_TRACK_REC_${id}_PROF_NAME", name)
            .putInt("KEY_I_TRACK_REC_${id}_ACTIVITY_TYPE", type)
            .commit()
    }

    private fun active(id: String) {
        AppSettings.sharedPreferences.edit().putString("KEY_I_TRACK_REC_ACTIVE_PROFILE", id).commit()
    }

    // the recording screen over the main screen, as the main screen shows a side panel
    private fun openScreen(): View {
        controller = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val main = controller.get()
        main.openDrawer(TrackRecordFragment::class.java, null, true)
        idle()
        val fragment = main.supportFragmentManager
            .findFragmentByTag(TrackRecordFragment::class.java.name) as TrackRecordFragment
        return fragment.requireView()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
