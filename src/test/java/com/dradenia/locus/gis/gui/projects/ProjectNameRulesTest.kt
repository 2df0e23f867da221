package com.dradenia.locus.gis.gui.projects

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.IconNameInput
import o.MenuRegistry
import o.Project
import o.ProjectsActivity
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The name a project's settings screen (`ProjectSettingsFragment.clickOk`, opened by the projects
 * screen's row menu) accepts: a blank name is refused as missing, the name of another project (in
 * any case) as taken, both keeping the screen open and the stored name; the project's own name
 * given again is accepted.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectNameRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private lateinit var activity: ProjectsActivity
    private lateinit var other: Project
    private lateinit var project: Project

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
        other = manager.createProject(null, "Old plots", "", 10)
        project = manager.createProject(null, "Meadows", "", 10)
        assertTrue(MenuRegistry.open(10301, main))
        activity = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity).setup().get()
        idle()
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun blankNameIsRefusedAsMissing() {
        val (editor, name) = edit("Meadows")
        name.setText("   ")
        confirm(editor)
        assertEquals(activity.getString(R.string.name_mandatory), name.textView.error?.toString())
        assertStillEditing("Meadows")
    }

    @Test
    fun nameOfAnotherProjectIsRefusedInAnyCase() {
        val (editor, name) = edit("Meadows")
        name.setText("OLD plots")
        confirm(editor)
        assertEquals(activity.getString(R.string.project_name_already_exists), name.textView.error?.toString())
        assertStillEditing("Meadows")
    }

    @Test
    fun ownNameGivenAgainIsAccepted() {
        val (editor, name) = edit("Meadows")
        name.setText("Meadows")
        confirm(editor)
        assertEquals(null, name.textView.error)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frame_layout) is ListOfProjectsFragment)
        manager.reloadProjects()
        assertEquals("Meadows", manager.findById(project.id)!!.name)
    }

    private fun assertStillEditing(stored: String) {
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.frame_layout) is ProjectSettingsFragment)
        manager.reloadProjects()
        assertEquals(stored, manager.findById(project.id)!!.name)
        assertEquals("Old plots", manager.findById(other.id)!!.name)
    }

    // the row menu's "Edit project" of the project row showing [row]
    private fun edit(row: String): Pair<ProjectSettingsFragment, IconNameInput> {
        val list = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ListOfProjectsFragment
        val rows = laidOut(list.requireView().findViewById(R.id.list_view))
        val rowView = (0 until rows.childCount).map { rows.getChildAt(it) }.first { withTextOrNull(it, row) != null }
        rowView.findViewById<View>(R.id.image_button_menu).performClick()
        idle()
        val menu = laidOut(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView)
        val entry = activity.getString(R.string.edit_project)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { withTextOrNull(it, entry) != null }.performClick()
        idle()
        val editor = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ProjectSettingsFragment
        return editor to editor.requireView().findViewById(R.id.input_text_layout_icon_name)
    }

    private fun confirm(editor: ProjectSettingsFragment) {
        withTextOrNull(editor.requireView(), activity.getString(R.string.confirm))!!.performClick()
        idle()
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    private fun withTextOrNull(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) withTextOrNull(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
