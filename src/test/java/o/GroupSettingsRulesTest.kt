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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The save of a folder's group settings (`GroupSettingsActivity`, its confirm button): a name
 * left empty is refused, the screen staying open and the stored folder unchanged; the folder's
 * group is shown and kept (none staying none); a points
 * folder's labels mode is shown and stored as the point label value (on hover 2, always 1),
 * not as the tracks' spinner positions; a folder deleted while edited is not saved, the screen
 * staying open.
 */
@RunWith(RobolectricTestRunner::class)
class GroupSettingsRulesTest {

    private var folderId = -1L
    private val groupIds = ArrayList<Long>()
    private var type = FolderRegistry.TYPE_POINTS
    private var caller: ActivityController<Activity>? = null
    private var screen: ActivityController<GroupSettingsActivity>? = null

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun group(type: Int, name: String): Long {
        val id = FolderRegistry.getInstance(type).insertFolder(Group {
            it.name = name
            it.icon = IconLoader.DEFAULT_ICON
            it.mode = 1
        })
        DbTransaction.commit()
        groupIds.add(id)
        return id
    }

    private fun edit(type: Int, name: String, labelsMode: Int, groupId: Long = -1L): GroupSettingsActivity {
        this.type = type
        val storage = FolderRegistry.getInstance(type)
        folderId = storage.insertFolder(Group {
            it.name = name
            it.icon = IconLoader.DEFAULT_ICON
            it.labelsMode = labelsMode
            it.parentId = groupId
        })
        DbTransaction.commit()
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        caller = host
        GroupSettingsActivity.startForGroup(host.get(), type, folderId, 12)
        val intent = shadowOf(host.get()).nextStartedActivityForResult.intent
        val controller = Robolectric.buildActivity(GroupSettingsActivity::class.java, intent).setup()
        screen = controller
        idle()
        return controller.get()
    }

    private fun confirm(act: GroupSettingsActivity) {
        act.findViewById<ButtonPanel>(R.id.panel_buttons).buttonById(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun emptyNameRefused() {
        val act = edit(FolderRegistry.TYPE_TRACKS, "Hikes", 1)
        act.findViewById<IconNameInput>(R.id.input_text_layout_icon_name).textView.setText("")
        act.findViewById<Spinner>(R.id.spinner_labels_mode).setSelection(3)
        idle()
        confirm(act)

        assertFalse(act.isFinishing)
        val folder = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).getFolder(folderId)!!
        assertEquals("Hikes", folder.name)
        assertEquals(1, folder.labelsMode)
    }

    @Test
    fun pointsFolderLabelsModesAsPointLabelValues() {
        val act = edit(FolderRegistry.TYPE_POINTS, "Wells", 2)
        val labels = act.findViewById<Spinner>(R.id.spinner_labels_mode)
        // the stored "on hover" (2) shown as such, not as the tracks' third item
        assertEquals(act.getString(R.string.on_hower), labels.selectedItem.toString())

        labels.setSelection(3)
        idle()
        confirm(act)
        assertTrue(act.isFinishing)
        val storage = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS)
        assertEquals(act.resources.getInteger(R.integer.VALUE_LABEL_SHOW_ALWAYS), storage.getFolder(folderId)!!.labelsMode)
    }

    @Test
    fun folderKeepsItsGroupWhenRenamed() {
        group(FolderRegistry.TYPE_TRACKS, "Alps")
        val trips = group(FolderRegistry.TYPE_TRACKS, "Trips")
        group(FolderRegistry.TYPE_TRACKS, "Work")
        val act = edit(FolderRegistry.TYPE_TRACKS, "Hikes", 0, trips)
        // the folder's own group shown
        assertEquals(trips, act.findViewById<Spinner>(R.id.spinner_group).selectedItemId)

        act.findViewById<IconNameInput>(R.id.input_text_layout_icon_name).textView.setText("Mountain hikes")
        confirm(act)
        val folder = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).getFolder(folderId)!!
        assertEquals("Mountain hikes", folder.name)
        assertEquals(trips, folder.parentId)
    }

    @Test
    fun folderWithoutGroupStaysWithoutOne() {
        group(FolderRegistry.TYPE_POINTS, "Trips")
        val act = edit(FolderRegistry.TYPE_POINTS, "Wells", 0)
        assertEquals(-1L, act.findViewById<Spinner>(R.id.spinner_group).selectedItemId)
        confirm(act)
        assertEquals(-1L, FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).getFolder(folderId)!!.parentId)
    }

    @Test
    fun folderDeletedWhileEditedIsNotSaved() {
        val act = edit(FolderRegistry.TYPE_POINTS, "Wells", 0)
        FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).openDatabase()
            .delete("groups", "_id = ?", arrayOf(folderId.toString()))
        confirm(act)
        assertFalse(act.isFinishing)
    }

    // the screens go (the settings screen leaves the event bus) and the folder is removed
    @After
    fun tearDown() {
        screen?.let { it.pause().stop().destroy() }
        caller?.let { it.pause().stop().destroy() }
        if (folderId >= 0) {
            FolderRegistry.getInstance(type).openDatabase()
                .delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
        for (id in groupIds) {
            FolderRegistry.getInstance(type).openDatabase().delete("groups", "_id = ?", arrayOf(id.toString()))
        }
    }
}
