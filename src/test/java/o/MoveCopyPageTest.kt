package o

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.provider.DocumentsContract
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import com.dradenia.locus.features.fileManager.pages.PageInfoA11OfferMergeOld
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The file manager's page 3 (o.MoveCopyFragment), opened from the offer of an old app folder
 * (page 21, "change directory"): its Continue takes the readable old folder, and the move it
 * allows, confirmed, moves the folder's data into the app's root folder; with no folder to read, its
 * Continue asks the system's folder picker, whose folder is taken instead.
 */
@RunWith(RobolectricTestRunner::class)
class MoveCopyPageTest {

    private var oldDir: File? = null
    private var rootDir: File? = null

    @Test
    fun oldFolderMovedIntoRoot() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val old = File(AppInfo.getRootDir().parentFile, "mc_old_Locus").apply { mkdirs() }
        oldDir = old
        File(old, "mc_folder").mkdirs()
        File(old, "mc_folder/mc_inner.gpx").writeText("<gpx/>")
        File(old, "mc_note.txt").writeText("note")
        AppSettings.fileManagerFlag().setValue(true)

        FileManagerActivity.launchMerge(main, old.absolutePath)
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(FileManagerActivity::class.java, intent).setup().get()
        idle()

        // page 21, "change directory": page 3 on the old folder
        val offer = screen.supportFragmentManager.fragments.filterIsInstance<PageInfoA11OfferMergeOld>().single()
        button(offer.requireView(), screen.getString(R.string.file_manager_change_directory)).performClick()
        idle()
        val page = screen.supportFragmentManager.fragments.filterIsInstance<MoveCopyFragment>().single()

        // Continue: the folder is readable, only its move is allowed, which asks for confirmation
        button(page.requireView(), screen.getString(R.string.continu)).performClick()
        var dialog: CustomDialog? = null
        for (i in 0 until 600) {
            idle()
            dialog = ShadowDialog.getLatestDialog() as? CustomDialog
            if (dialog != null) break
            Thread.sleep(25)
        }
        dialog!!.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

        val model = ViewModelProvider(page).get(MoveCopyViewModel::class.java)
        for (i in 0 until 600) {
            idle()
            if (model.progress().value() is TransferState.Success || model.progress().value() is TransferState.Failed) break
            Thread.sleep(25)
        }
        assertTrue(model.progress().value().toString(), model.progress().value() is TransferState.Success)
        val root = model.storage().dir
        rootDir = root
        assertEquals("note", File(root, "mc_note.txt").readText())
        assertEquals("<gpx/>", File(root, "mc_folder/mc_inner.gpx").readText())
        assertFalse(old.exists())
    }

    @Test
    fun folderPickedWhenNoneReadable() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val picked = File(Environment.getExternalStorageDirectory(), "mc_pick").apply { mkdirs() }
        oldDir = picked
        File(picked, "mc_note.txt").writeText("note")
        AppSettings.fileManagerFlag().setValue(true)

        // the offer of an old folder that names none
        FileManagerActivity.launchMerge(main, "")
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(FileManagerActivity::class.java, intent).setup().get()
        idle()
        val offer = screen.supportFragmentManager.fragments.filterIsInstance<PageInfoA11OfferMergeOld>().single()
        button(offer.requireView(), screen.getString(R.string.file_manager_change_directory)).performClick()
        idle()
        val page = screen.supportFragmentManager.fragments.filterIsInstance<MoveCopyFragment>().single()

        // Continue: no folder to read (error 12525), Continue again asks the system's folder picker
        button(page.requireView(), screen.getString(R.string.continu)).performClick()
        idle()
        val model = ViewModelProvider(page).get(MoveCopyViewModel::class.java)
        assertEquals(12525, (model.state().value() as TransferState.Failed).error().code)
        views(page.requireView()).filterIsInstance<Button>()
            .last { it.text.toString() == screen.getString(R.string.continu) }.performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        assertEquals(21250, picker.requestCode)

        // the folder picked: its move confirmed (the confirmation is a dialog shown after the pick)
        val shownBefore = ShadowDialog.getLatestDialog()
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(
            DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:mc_pick")))
        var dialog: CustomDialog? = null
        for (i in 0 until 600) {
            idle()
            // the pages of earlier tests' screens still get the result event: take this screen's dialog
            dialog = ShadowDialog.getShownDialogs().lastOrNull { d -> d !== shownBefore && d is CustomDialog &&
                    generateSequence(d.context) { (it as? android.content.ContextWrapper)?.baseContext }.any { it === screen } } as? CustomDialog
            if (dialog != null) break
            Thread.sleep(25)
        }
        dialog!!.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        for (i in 0 until 600) {
            idle()
            if (model.progress().value() is TransferState.Success || model.progress().value() is TransferState.Failed) break
            Thread.sleep(25)
        }
        assertTrue(model.progress().value().toString(), model.progress().value() is TransferState.Success)
        val root = model.storage().dir
        rootDir = root
        assertEquals("note", File(root, "mc_note.txt").readText())
    }

    private fun button(view: View, text: String): Button =
        views(view).filterIsInstance<Button>().first { it.text.toString() == text }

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
        rootDir?.let {
            File(it, "mc_note.txt").delete()
            File(it, "mc_folder").deleteRecursively()
        }
        AppSettings.fileManagerFlag().setValue(false)
    }
}
