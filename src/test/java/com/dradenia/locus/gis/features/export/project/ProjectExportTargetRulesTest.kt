package com.dradenia.locus.gis.features.export.project

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import com.dradenia.locus.core.gis.R
import app.QgisExporter
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import o.AppDirs
import o.Project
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Where a project's QGIS export (`ExportProjectQgisDialog.exportItem`) may not go: a folder
 * beside the project folders (in the projects folder itself) is refused with its error (20005),
 * and a project gone before the export starts ends with "project not found" (20007); either way
 * the export dialog gives way to a warning naming the failure and nothing is written.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectExportTargetRulesTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private lateinit var main: MainActivityGis
    private lateinit var project: Project

    @Before
    fun setUp() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        tearDown()
        project = manager.createProject(null, "Orchard", "", 10)
    }

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun folderBesideTheProjectsIsRefused() {
        val target = File(project.projectDir.parentFile, "qgis_out")
        val warning = export(target) {}
        assertTrue(warning, warning.contains(main.getString(R.string.qgis_export_err_invalid_dir)))
        assertTrue(warning, warning.contains("code: 20005"))
        assertTrue(target.listFiles().isNullOrEmpty())
    }

    @Test
    fun projectGoneBeforeTheExportIsReported() {
        val target = tmp.newFolder("qgis")
        val warning = export(target) { manager.removeProject(project) }
        assertTrue(warning, warning.contains("code: 20007"))
        assertTrue(target.listFiles().isNullOrEmpty())
    }

    @Test
    fun sharedExportIsOfferedAsAContentUri() {
        // FileProvider keeps the folders of the first test that asked it; this test's folders are new
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val zip = File(AppDirs.getDirCache(AppDirs.CacheDir.TEMP), "Orchard.zip").apply { writeText("zip") }
        QgisExporter.shareFile(zip, "done")
        val chooser = shadowOf(main.application).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.scheme)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    // the QGIS export dialog of the project to [target], [before] run before its export button;
    // the text of the warning that follows
    private fun export(target: File, before: () -> Unit): String {
        ExportProjectQgisDialog.startExport(main, arrayListOf(project.id), target.absolutePath)
        idle()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        before()
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        val failed = main.getString(R.string.could_not_export_following_X, main.getString(R.string.projects).lowercase())
        for (i in 0 until 600) {
            idle()
            val latest = ShadowDialog.getLatestDialog()
            if (latest != null && latest !== dialog) {
                val text = texts(latest.window!!.decorView)
                if (text.contains(failed)) return text
            }
            Thread.sleep(25)
        }
        error("no warning after the export")
    }

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString() + "\n"
        is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
        else -> ""
    }
}
