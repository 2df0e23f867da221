package com.dradenia.locus.gis.features.subscription

import android.os.Looper
import android.widget.TextView
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Which limit the subscription info (`SubsInfoDialog`, shown by `SubsInfoDialog.show`) explains:
 * both layer limits the layers text, both export-only states the export text, the projects limit
 * its own, and a limit it doesn't know by its raw name.
 */
@RunWith(RobolectricTestRunner::class)
class SubsInfoTextRulesTest {

    @After
    fun tearDown() {
        // the main screen leaves a project behind
        val projects = ProjectsManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }

    /** The question the dialog shows for the limit [contentId]. */
    private fun question(main: MainActivityGis, contentId: String): String {
        SubsInfoDialog.show(main, contentId)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("DIALOG_TAG_SUBS_INFO") as SubsInfoDialog
        val text = dialog.dialog!!.findViewById<TextView>(R.id.text_view_question).text.toString()
        dialog.dismissNow()
        return text
    }

    @Test
    fun eachLimitHasItsText() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val layers = main.getString(R.string.subs_info_limit_layers)
        assertEquals(layers, question(main, "LAYERS_MAP"))
        assertEquals(layers, question(main, "LIMIT_LAYERS_DATA"))
        val export = main.getString(R.string.subs_info_export_only_info)
        assertEquals(export, question(main, "EXPORT_ONLY"))
        assertEquals(export, question(main, "EXPORT_ONLY_VISIBILITY"))
        assertEquals(main.getString(R.string.subs_info_limit_projects), question(main, "LIMIT_PROJECTS"))
    }

    @Test
    fun unknownLimitShownByItsName() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        assertEquals("Info: LIMIT_POINTS", question(main, "LIMIT_POINTS"))
    }
}
