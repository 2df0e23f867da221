package com.dradenia.locus.features.fileManager.pages

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.AppSettings
import o.FileManagerActivity
import o.Page3Fragment
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The file manager opened on its page 21 (FileManagerActivity.launchMerge with an old app folder):
 * the offer to take the old folder's data, whose "change directory" opens the merge of that folder
 * (page 3, the folder handed on).
 */
@RunWith(RobolectricTestRunner::class)
class FileManagerOfferMergeTest {

    private var oldDir: File? = null

    private val offerFlag get() = AppSettings.fileManagerFlag()

    @Test
    fun oldFolderOfferedAndItsMergeOpened() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val old = File(o.AppInfo.getRootDir().parentFile, "fm_old_Locus").apply { mkdirs() }
        oldDir = old
        offerFlag.setValue(true)

        FileManagerActivity.launchMerge(main, old.absolutePath)
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(FileManagerActivity::class.java, intent).setup().get()
        idle()

        // page 21: the offer, the stored flag cleared
        val page = screen.supportFragmentManager.fragments.filterIsInstance<PageInfoA11OfferMergeOld>().single()
        assertFalse(offerFlag.getValue())
        val texts = views(page.requireView()).filterIsInstance<TextView>()
            .filter { it.visibility == View.VISIBLE && it.isShown }.map { it.text.toString() }
        assertTrue(texts.toString(), screen.getString(R.string.file_manager_old_app_dir_detected) in texts)

        // "change directory": the merge of the old folder
        views(page.requireView()).filterIsInstance<Button>()
            .single { it.text == screen.getString(R.string.file_manager_change_directory) }
            .performClick()
        idle()
        assertEquals(3L, screen.pageManager.pageId)
        val merge = screen.supportFragmentManager.fragments.filterIsInstance<Page3Fragment>().single()
        assertEquals(old.absolutePath, merge.requireArguments().getString("mergeRootFromPath"))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun views(view: View): List<View> {
        val all = arrayListOf(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) all += views(view.getChildAt(i))
        }
        return all
    }

    @After
    fun tearDown() {
        oldDir?.deleteRecursively()
        offerFlag.setValue(false)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
