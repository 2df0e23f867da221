package o

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradenia.locus.core.R
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * How back leaves the file manager's pages (`FileManagerActivity.handleBackPress`): to the page
 * shown before when there is one; with none, page 22 without changes closes at once, the restore
 * page (20) closes telling that old data may be lost, the merge offer (21) closes only when its
 * question is answered; while back is not allowed it does nothing.
 */
@RunWith(RobolectricTestRunner::class)
class FileManagerBackRulesTest {

    private val ctx = RuntimeEnvironment.getApplication()

    private fun open(pageId: Long): FileManagerActivity {
        val intent = Intent(ctx, FileManagerActivity::class.java).putExtra("pageId", pageId)
        if (pageId == 21L) {
            intent.putExtra("mergeRootFromPath", java.io.File(ctx.getExternalFilesDir(null), "fm_old").absolutePath)
        }
        return Robolectric.buildActivity(FileManagerActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun backReturnsToPageShownBefore() {
        val screen = open(22L)
        FileManagerActivity.showCopy(screen, ctx.getExternalFilesDir(null)!!.absolutePath)
        idle()
        screen.onBackPressed()
        idle()
        assertEquals(22L, screen.pageManager.pageId)
        assertTrue(screen.supportFragmentManager.fragments.last() is Page22Fragment)
        assertFalse(screen.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun page22WithoutChangesClosesAtOnce() {
        val screen = open(22L)
        screen.onBackPressed()
        idle()
        assertTrue(screen.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun restorePageClosesTellingOfDataLoss() {
        val screen = open(20L)
        assertTrue(screen.pageManager.restoreMode)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(ctx.getString(R.string.file_manager_cancel_task_data_loss), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mergeOfferClosesOnlyWhenAnswered() {
        val screen = open(21L)
        screen.onBackPressed()
        idle()
        assertFalse(screen.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        assertTrue(texts(dialog.window!!.decorView).contains(ctx.getString(R.string.file_manager_cancel_task_data_overwrite)))

        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        idle()
        assertTrue(screen.isFinishing)
        assertEquals(-1L, screen.pageManager.pageId)
    }

    @Test
    fun backNotAllowedDoesNothing() {
        val screen = open(22L)
        screen.setBackAllowed(false)
        screen.onBackPressed()
        idle()
        assertFalse(screen.isFinishing)
        assertEquals(22L, screen.pageManager.pageId)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @After
    fun tearDown() {
        ShadowDialog.getLatestDialog()?.dismiss()
        AppSettings.fileManagerFlag().setValue(false)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun texts(v: View): List<String> {
        val res = ArrayList<String>()
        if (v is TextView) res.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) res.addAll(texts(v.getChildAt(i)))
        return res
    }
}
