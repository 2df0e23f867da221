package com.dradenia.locus.gis.features.cooPicker

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.gis.gui.projects.ListOfProjectsFragment
import com.dradenia.locus.gis.gui.projects.ProjectSettingsFragment
import o.CrsChooseView
import o.CrsHelper
import o.MenuRegistry
import o.ProjectsActivity
import o.ProjectsManager
import o.Strings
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
 * The coordinate system picker as a project's settings open it (the CRS row): it lists the systems
 * of the CRS database unpacked from the assets, a filter narrows them, and the system picked and
 * confirmed is stored as the project's.
 */
@RunWith(RobolectricTestRunner::class)
class CrsPickerDialogTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        // the systems of the CRS database, not one an earlier test set
        CrsHelper.crsManager.repository = null
    }

    @After
    fun tearDown() {
        Strings.closeCrsDatabase()
        CrsHelper.crsManager.repository = null
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun crsPickedInProjectSettingsIsStored() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        val project = manager.createProject(null, "Survey", "", 10)
        assertTrue(MenuRegistry.open(10301, main))
        val activity = Robolectric.buildActivity(ProjectsActivity::class.java, shadow.nextStartedActivity).setup().get()
        idle()
        val list = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ListOfProjectsFragment
        val rowView = rows(list.requireView().findViewById(R.id.list_view)).first { withText(it, "Survey") != null }
        rowView.findViewById<View>(R.id.image_button_menu).performClick()
        idle()
        rows(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as RecyclerView)
            .first { withText(it, activity.getString(R.string.edit_project)) != null }.performClick()
        idle()
        val editor = activity.supportFragmentManager.findFragmentById(R.id.frame_layout) as ProjectSettingsFragment

        // the CRS row opens the picker, filled from the CRS database
        editor.requireView().findViewById<CrsChooseView>(R.id.crs_choose_view).performClick()
        idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("DIALOG_TAG_CRS_PICKER") as CrsPickerDialog).requireDialog()
        val recycler = dialog.findViewById<RecyclerView>(com.dradenia.locus.core.R.id.recycler_view)
        assertTrue(rows(recycler).any { withText(it, "WGS 84") != null })
        dialog.findViewById<EditText>(R.id.edit_text_filter).setText("5514")
        idle()
        val shown = rows(recycler).filter { withText(it, "EPSG:5514") != null }
        assertEquals(1, shown.size)
        shown[0].performClick()
        idle()

        // confirmed: stored with the project and read back
        assertEquals("EPSG:5514", editor.requireView().findViewById<CrsChooseView>(R.id.crs_choose_view).text.toString())
        withText(editor.requireView(), activity.getString(R.string.confirm))!!.performClick()
        idle()
        manager.reloadProjects()
        assertEquals(5514, manager.findById(project.id)!!.projection)
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun withText(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) withText(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
