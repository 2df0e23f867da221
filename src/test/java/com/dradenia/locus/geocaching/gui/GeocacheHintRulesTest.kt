package com.dradenia.locus.geocaching.gui

import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.DatabaseProvider
import o.DbTransaction
import o.EventData
import app.Group
import o.FolderRegistry
import o.ProfileRecord
import o.ProjectManager
import o.ProjectsManager
import o.RecordEditor
import o.RecordStore
import o.WaypointActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * A geocache's hint dialog (`HintDialog`): a missing or blank hint opens no dialog but says there
 * is no hint; the form shown (stored or decoded) survives the screen's recreation; the copy action
 * copies the hint as stored, whichever form is on screen.
 */
@RunWith(RobolectricTestRunner::class)
class GeocacheHintRulesTest {

    private var pointId = -1L
    private var folderId = -1L
    private val controllers = ArrayList<ActivityController<out Activity>>()

    @Test
    fun blankHintOpensNoDialog() {
        val screen = openPointScreen().get()
        for (hint in listOf(null, "", "  \n ")) {
            ShadowToast.reset()
            HintDialog.showHint(screen, hint)
            ShadowLooper.idleMainLooper()
            assertNull(screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_GEOCACHING_HINT"))
            assertEquals(screen.getString(R.string.no_hint), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun decodedFormSurvivesRecreation() {
        val first = openPointScreen()
        val screen = first.get()
        HintDialog.showHint(screen, "Haqre gur ebpx")
        ShadowLooper.idleMainLooper()
        action(screen, screen.getString(R.string.encrypt))
        assertEquals("Under the rock", hintText(screen))

        // recreated, the dialog comes back decoded, its first action offering to code it again
        val state = Bundle()
        first.saveInstanceState(state)
        first.pause().stop().destroy()
        val controller = Robolectric.buildActivity(WaypointActivity::class.java, first.intent)
        controllers.add(controller)
        val again = controller.create(state).start().restoreInstanceState(state).postCreate(state).resume().get()
        ShadowLooper.idleMainLooper()
        assertEquals("Under the rock", hintText(again))
        assertNotNull(findText(dialogView(again), again.getString(R.string.decrypt)))
        action(again, again.getString(R.string.decrypt))
        assertEquals("Haqre gur ebpx", hintText(again))
    }

    @Test
    fun copyTakesTheStoredHint() {
        val screen = openPointScreen().get()
        HintDialog.showHint(screen, "Haqre gur ebpx")
        ShadowLooper.idleMainLooper()
        action(screen, screen.getString(R.string.encrypt))
        assertEquals("Under the rock", hintText(screen))
        action(screen, screen.getString(R.string.clipboard))
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("Haqre gur ebpx", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    // a stored geocache point's screen, as a points list opens it
    private fun openPointScreen(): ActivityController<WaypointActivity> {
        val mainController = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        controllers.add(mainController)
        val main = mainController.get()
        folderId = FolderRegistry.getInstance(FolderRegistry.TYPE_POINTS).insertFolder(Group { it.name = "Caches" })
        DbTransaction.commit()
        val db = DatabaseProvider.getDatabase()
        pointId = db.insert("waypoints", null, ContentValues().apply {
            put("parent_id", folderId)
            put("name", "Old mill cache")
            put("latitude", 50.1)
            put("longitude", 14.4)
        })
        val point = RecordStore.get(db, pointId) as ProfileRecord
        point.gcData = EventData()
        RecordEditor.open(main, point, false, null)
        val intent: Intent = shadowOf(main).nextStartedActivity
        val controller = Robolectric.buildActivity(WaypointActivity::class.java, intent).create().start().resume()
        controllers.add(controller)
        return controller
    }

    private fun dialogView(screen: WaypointActivity): View {
        val dialog = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_GEOCACHING_HINT") as HintDialog
        return dialog.dialog!!.window!!.decorView
    }

    private fun hintText(screen: WaypointActivity): String =
        dialogView(screen).findViewById<TextView>(R.id.text_view_content).text.toString()

    // taps the dialog's action titled [title]
    private fun action(screen: WaypointActivity, title: String) {
        val item = findText(dialogView(screen).findViewById(R.id.fam), title)
        assertNotNull(title, item)
        item!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun findText(v: View, text: String): TextView? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    @After
    fun tearDown() {
        for (c in controllers.asReversed()) runCatching { c.pause().stop().destroy() }
        (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .clearPrimaryClip()
        val db = DatabaseProvider.getDatabase()
        if (pointId >= 0) db.delete("waypoints", "_id = ?", arrayOf(pointId.toString()))
        if (folderId >= 0) db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
