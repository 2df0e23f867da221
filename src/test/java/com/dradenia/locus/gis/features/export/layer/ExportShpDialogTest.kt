package com.dradenia.locus.gis.features.export.layer

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import app.SingleFragmentActivity
import com.dradenia.locus.core.gis.R
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * The SHP export dialog opened for several layers of a project: each file takes its layer's
 * title, so the dialog asks for no export name.
 */
@RunWith(RobolectricTestRunner::class)
class ExportShpDialogTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    @Test
    fun severalLayersAskForNoExportName() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity::class.java)
                .putExtra("fragment", Fragment::class.java.name)
        val act = Robolectric.buildActivity(SingleFragmentActivity::class.java, intent).setup().get()
        val project = manager.createProject(null, "Plots", "", 10)

        ExportShpDialog.show(act, project, listOf("trees", "roads"), tmp.root.absolutePath, false, false)
        ShadowLooper.idleMainLooper()

        val dialog = act.supportFragmentManager.findFragmentByTag("DIALOG_TAG_EXPORT_TO_SHP") as ExportShpDialog
        val name = dialog.dialog!!.findViewById<View>(R.id.edit_text_name)
        assertEquals(View.GONE, name.visibility)
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }
}
