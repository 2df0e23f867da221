package o

import app.Group

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Line style editor of tracks: a folder's stored track is selected in the folder's list, and the
 * editor is opened for it as the list's style action opens it (StyleEditorLauncher with the
 * folder's style). The base colour is picked (red in the colour choice), the width raised by one
 * with its "more" button and the style saved: the track's own style stored in the tracks
 * database has that colour and width.
 */
@RunWith(RobolectricTestRunner::class)
class LineStyleEditTest {

    private var folderId = -1L
    private var detail: TracksFolderDetail? = null

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun trackStyleColourAndWidthAreStored() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).insertFolder(Group { it.name = "Rides" })
        DbTransaction.commit()
        val track = Track2()
        track.name = "Ride"
        for (i in 0 until 3) track.locations.add(Location2(50.0 + i * 0.001, 14.0))
        val trackId = TrackDatabases.DATABASE.getRecorder().insert(track, folderId)

        // the folder's list, its track selected by a long press
        val f = TracksFolderDetail()
        f.arguments = Bundle().apply {
            putLong("folderId", folderId)
            putInt("actionId", 2)
            putLong("tabId", 0L)
            putString("itemId", folderId.toString())
            putCharSequence("itemName", "Rides")
        }
        detail = f
        main.showFragment(2, f)
        idle()
        val list = f.requireView().findViewById<ListView>(R.id.list_view_data)
        val until = System.currentTimeMillis() + 15_000L
        while ((list.adapter?.count ?: 0) < 1 && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            idle()
        }
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0L)
        idle()

        // the editor as the style action opens it
        val folderStyle = TrackDatabases.DATABASE.getRecorder().getFolderStyle(folderId)
        StyleEditorLauncher.launch(main, 20300, folderStyle ?: GeoDataStyle(), folderId, false, true, true)
        idle()
        val editor = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_TRACK_STYLE_EDIT") as DialogFragment
        assertTrue(editor is LineStyleEditDialog)
        val dialog = editor.dialog as CustomDialog
        val content = dialog.window!!.decorView

        // base colour: red from the colour choice
        content.findViewById<View>(R.id.color_picker_base).performClick()
        idle()
        val choice = ShadowDialog.getLatestDialog()
        val grid = findGrid(choice.window!!.decorView)!!
        grid.getChildAt(0).performClick()
        idle()

        // width: one more than the default
        val width = TrackDefaults.get().lineStyle!!.width + 1f
        content.findViewById<View>(R.id.panel_less_more_width)
            .findViewById<View>(R.id.image_button_size_more).performClick()
        idle()

        dialog.getButtonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        idle()

        // the track's own style, read back from the tracks database
        val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
        db.rawQuery("SELECT extra_style, use_category_style FROM tracks WHERE _id = ?", arrayOf(trackId.toString())).use {
            assertTrue(it.moveToFirst())
            val stored = GeoDataStyle()
            stored.setFromByteArray(it.getBlob(0))
            assertEquals(android.graphics.Color.RED, stored.lineStyle!!.color)
            assertEquals(width, stored.lineStyle!!.width, 0f)
            assertEquals(0, it.getInt(1))
        }
    }

    private fun findGrid(view: View): GridLayout? {
        if (view is GridLayout) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findGrid(view.getChildAt(i))?.let { return it }
        return null
    }

    // the folder and its track go, and the list stops listening, as for a next test
    @After
    fun tearDown() {
        detail?.let { if (EventBus.getDefault().isRegistered(it)) EventBus.getDefault().unregister(it) }
        if (folderId >= 0) {
            val db = FolderRegistry.getInstance(FolderRegistry.TYPE_TRACKS).openDatabase()
            db.delete("locations", "parent_id IN (SELECT _id FROM tracks WHERE parent_id = ?)", arrayOf(folderId.toString()))
            db.delete("tracks", "parent_id = ?", arrayOf(folderId.toString()))
            db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        }
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
