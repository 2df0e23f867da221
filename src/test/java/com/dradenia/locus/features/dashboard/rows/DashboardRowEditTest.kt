package com.dradenia.locus.features.dashboard.rows

import android.os.Bundle
import android.os.Looper
import com.dradenia.locus.gis.core.MainActivityGis
import common.RowData
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The dashboard's row edit dialog, opened for a row as the dashboard opens it; the screen that
 * shows it is recreated from its saved state, where the dialog has no row to edit.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardRowEditTest {

    @Test
    fun restoredWithoutItsRowTheDialogCloses() {
        val first = Robolectric.buildActivity(MainActivityGis::class.java).setup()
        val edit = DashboardRowEdit()
        edit.setRow(RowData(first.get()))
        first.get().showDialogFragment(edit, "DIALOG_TAG_DASHBOARD_ROW_EDIT")
        shadowOf(Looper.getMainLooper()).idle()
        val state = Bundle()
        first.saveInstanceState(state)
        first.pause().stop().destroy()

        val screen = Robolectric.buildActivity(MainActivityGis::class.java).setup(state).get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(screen.supportFragmentManager.findFragmentByTag("DIALOG_TAG_DASHBOARD_ROW_EDIT"))
    }

    // the main screen leaves a project behind (free limit: one project)
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
