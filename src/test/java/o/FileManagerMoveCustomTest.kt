package o

import android.content.DialogInterface
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.MoveCustomModel
import com.dradenia.locus.features.fileManager.pages.PageMoveCustom
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The file manager opened as its settings item opens it (action 10066), then its page 10 as the
 * intro page's row opens it (FileManagerActivity.openPage10): the favorites folder picked and
 * moved to the app's private folder of the device's storage; its files are there and the setting
 * names it.
 */
@RunWith(RobolectricTestRunner::class)
class FileManagerMoveCustomTest {

    private val oldRoot = o.AppInfo.rootDir

    @Test
    fun favoritesFolderMovedToPrivateStorage() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        // the app's root outside its private folder of the device's storage (as the public one of a
        // device), else the default folder already lies there and page 10 offers no row of that place
        o.AppInfo.rootDir = File(main.filesDir, "Locus").absolutePath
        val pref = AppSettings.dirFavorites
        DirectorySetStore.save(pref, null)
        File(pref.dirHandle, "mc_fav.kml").apply { parentFile!!.mkdirs() }.writeText("<kml/>")

        FileManagerIntroClickFactory().onClick(main, Preference(main))
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(FileManagerActivity::class.java, intent).setup().get()
        idle()

        FileManagerActivity.openPage10(screen)
        idle()
        val page = screen.supportFragmentManager.fragments.filterIsInstance<PageMoveCustom>().single()
        val list = views(page.requireView()).filterIsInstance<RecyclerView>().single()
        val adapter = list.adapter as MenuAdapter
        assertEquals(5, adapter.items.size)

        // the favorites row picked: its places offered
        clickRow(list, pref.prefId().toLong())
        val model = ViewModelProvider(page)[MoveCustomModel::class.java]
        waitFor { model.state.value is LoadState.Ready }
        waitFor { (list.adapter as MenuAdapter).items.any { it.id == 1L } }

        // the app's private folder of the device's storage, confirmed
        clickRow(list, 1L)
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()
        waitFor { model.transfer.value is LoadState.Ready || model.transfer.value is LoadState.Error }
        assertTrue(model.transfer.value.toString(), model.transfer.value is LoadState.Ready)

        val private = main.getExternalFilesDir(null)!!.absolutePath
        assertTrue(pref.dirHandle.path, pref.dirHandle.absolutePath.startsWith(private))
        assertEquals("<kml/>", File(pref.dirHandle, "mc_fav.kml").readText())
    }

    // clicks the row of [id] as the user does
    private fun clickRow(list: RecyclerView, id: Long) {
        val adapter = list.adapter as MenuAdapter
        val position = (0 until adapter.itemCount).first { adapter.getItemId(it) == id }
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 600) {
            idle()
            if (done()) return
            Thread.sleep(25)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun views(view: android.view.View): List<android.view.View> {
        val all = arrayListOf(view)
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) all += views(view.getChildAt(i))
        }
        return all
    }

    @After
    fun tearDown() {
        AppSettings.dirFavorites.dirHandle.deleteRecursively()
        DirectorySetStore.save(AppSettings.dirFavorites, null)
        o.AppInfo.rootDir = oldRoot
    }
}
