package com.dradenia.locus.geocaching.gui

import android.content.ContentValues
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A stored geocache point opened on its point screen (RecordEditor -> WaypointActivity); the
 * geocache's hint shown there as the point screen's menu shows it (HintDialog.showHint; that menu,
 * PointScreenMainMenu on PointScreen, is left out): the hint as stored, then its decoded form
 * after the dialog's first action.
 */
@RunWith(RobolectricTestRunner::class)
class GeocacheHintTest {

    private var pointId = -1L
    private var folderId = -1L

    @Before
    fun setUp() = removeProjects()

    @Test
    fun hintShownAndDecoded() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()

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
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(WaypointActivity::class.java, intent).create().start().resume().get()

        HintDialog.showHint(screen, "Haqre gur ebpx [magnetic]")
        ShadowLooper.idleMainLooper()
        val dialog = screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_GEOCACHING_HINT") as HintDialog?
        assertNotNull(dialog)
        val content = dialog!!.dialog!!.findViewById<TextView>(R.id.text_view_content)
        assertEquals("Haqre gur ebpx [magnetic]", content.text.toString())

        // the first action of the dialog's action menu turns the hint over
        val first = findText(dialog.dialog!!.findViewById(R.id.fam), screen.getString(R.string.encrypt))
        assertNotNull(first)
        first!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("Under the rock [magnetic]", content.text.toString())
    }

    private fun findText(v: View, text: String): TextView? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) findText(v.getChildAt(i), text)?.let { return it }
        return null
    }

    @After
    fun tearDown() {
        val db = DatabaseProvider.getDatabase()
        if (pointId >= 0) db.delete("waypoints", "_id = ?", arrayOf(pointId.toString()))
        if (folderId >= 0) db.delete("groups", "_id = ?", arrayOf(folderId.toString()))
        removeProjects()
    }

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
