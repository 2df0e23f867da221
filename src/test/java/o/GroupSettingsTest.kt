package o

import app.Group

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.widget.Spinner
import com.dradenia.locus.core.R
import common.IconNameInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Group settings of a stored tracks folder: the screen is started with the intent of
 * GroupSettingsActivity.startForGroup, shows the folder's name, takes a new name and the labels
 * mode "complex start-point label" and stores both in the tracks database on its confirm button.
 */
@RunWith(RobolectricTestRunner::class)
class GroupSettingsTest {

    private var folderId = -1L
    private var caller: ActivityController<Activity>? = null
    private var screen: ActivityController<GroupSettingsActivity>? = null

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun editedTracksFolderIsStored() {
        val storage = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS)
        folderId = storage.insertFolder(Group {
            it.name = "Hikes"
            it.icon = IconLoader.DEFAULT_ICON
            it.labelsMode = 0
        })
        DbTransaction.commit()

        // the intent the folder's editor is started with
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        caller = host
        GroupSettingsActivity.startForGroup(host.get(), FolderRegistry.TYPE_TRACKS, folderId, 12)
        val intent = shadowOf(host.get()).nextStartedActivityForResult.intent
        val controller = Robolectric.buildActivity(GroupSettingsActivity::class.java, intent).setup()
        screen = controller
        val act = controller.get()
        idle()

        // the folder as stored: its name, and its labels mode (0, for tracks "do not show")
        val input = act.findViewById<IconNameInput>(R.id.input_text_layout_icon_name)
        assertEquals("Hikes", input.textView.text.toString())
        assertEquals(IconLoader.DEFAULT_ICON, input.getIcon())
        val labels = act.findViewById<Spinner>(R.id.spinner_labels_mode)
        assertEquals(act.getString(R.string.do_not_show), labels.selectedItem.toString())

        // a new name and the complex start-point label (the spinner's fourth item)
        input.textView.setText("Mountain hikes")
        labels.setSelection(3)
        idle()
        assertEquals(act.getString(R.string.track_start_point_label_complex), labels.selectedItem.toString())

        act.findViewById<ButtonPanel>(R.id.panel_buttons).buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // read back from the tracks database
        val folder = storage.getFolder(folderId)!!
        assertEquals("Mountain hikes", folder.name)
        assertEquals(2, folder.labelsMode)
        assertEquals(IconLoader.DEFAULT_ICON, folder.icon)
        assertTrue(act.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals(folderId, shadowOf(act).resultIntent.getLongExtra("EXTRA_L_FOLDER_ID", -1L))
    }

    // the screens go (the settings screen leaves the event bus) and the folder is removed
    @After
    fun tearDown() {
        screen?.let { it.pause().stop().destroy() }
        caller?.let { it.pause().stop().destroy() }
        if (folderId >= 0) {
            FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
                .delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
    }
}
