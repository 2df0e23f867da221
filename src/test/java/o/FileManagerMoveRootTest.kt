package o

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The file manager opened as its settings item opens it (action 10066), then its page 1, the move
 * of the app's root folder: another root picked and the move run; the files of the old root are
 * in the new one, which the app's root setting names; the default maps folder moves with it, and
 * a vector maps folder set outside the root goes along.
 */
@RunWith(RobolectricTestRunner::class)
class FileManagerMoveRootTest {

    private var oldRoot: File? = null
    private var newRoot: File? = null
    private var customDir: File? = null

    @Test
    fun rootMovedToAnotherStorage() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val root = o.AppInfo.getRootDir()
        oldRoot = root
        File(root, "mr_folder").mkdirs()
        File(root, "mr_folder/mr_inner.gpx").writeText("<gpx/>")
        File(root, "mr_note.txt").writeText("note")
        // a map in the default maps folder, which stands in the root
        File(MapPrefs.getMapsPersonal().getDir().path(), "mr_map.mbtiles").apply { parentFile!!.mkdirs() }.writeText("map")

        val dst = moveRoot(main)

        assertEquals("note", File(dst, "mr_note.txt").readText())
        assertEquals("<gpx/>", File(dst, "mr_folder/mr_inner.gpx").readText())
        assertEquals(dst.absolutePath, o.AppInfo.getRootDir().absolutePath)
        assertEquals(dst.absolutePath, AppSettings.getString(RootDirs.KEY_ROOT_DIR, ""))
        // the maps folder moved with the root
        val maps = File(MapPrefs.getMapsPersonal().getDir().path())
        assertTrue(maps.path, maps.absolutePath.startsWith(dst.absolutePath + "/"))
        assertEquals("map", File(maps, "mr_map.mbtiles").readText())
    }

    /**
     * The vector maps folder set outside the root (its folder setting, as the folder picker stores
     * it): the maps are read there, and the move takes them along into the new root's default
     * vector maps folder, which the setting names again.
     */
    @Test
    fun customVectorMapsFolderMovedWithRoot() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        oldRoot = o.AppInfo.getRootDir()
        val dir = File(main.cacheDir, "mr_custom_vector").apply { mkdirs() }
        customDir = dir
        DirectorySetStore.save(PrefsRegistry.dirMapsVector, DirRef(dir))
        File(dir, "mr_land.map").writeText("vector")
        assertEquals(dir.absolutePath, File(MapPrefs.getMapsVector().getDir().path()).absolutePath)

        val dst = moveRoot(main)

        assertTrue(PrefsRegistry.dirMapsVector.isDefault)
        val maps = File(MapPrefs.getMapsVector().getDir().path())
        assertEquals(File(dst, MapPrefs.getMapsVector().getDirName()).absolutePath, maps.absolutePath)
        assertEquals("vector", File(maps, "mr_land.map").readText())
    }

    // page 1 as the file manager opens it: another root picked and the move confirmed; the new root
    private fun moveRoot(main: MainActivityGis): File {
        FileManagerIntroClickFactory().onClick(main, Preference(main))
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(FileManagerActivity::class.java, intent).setup().get()
        idle()

        // page 1 as the file manager opens it
        FileManagerActivity.openMoveRoot(screen)
        idle()
        val page = screen.supportFragmentManager.fragments.filterIsInstance<MoveRootFragment>().single()

        // the roots scanned: the current one checked, another one picked
        var radios = emptyList<RadioButton>()
        for (i in 0 until 600) {
            idle()
            radios = views(page.requireView()).filterIsInstance<RadioButton>()
            if (radios.isNotEmpty()) break
            Thread.sleep(25)
        }
        assertTrue("no roots", radios.size > 1)
        assertTrue(radios[0].isChecked)
        val target = radios.drop(1).first { it.isEnabled }
        target.performClick()
        idle()
        val dst = File(target.text.toString().substringBefore("\n"))
        newRoot = dst

        // move, confirmed
        val move = views(page.requireView()).filterIsInstance<Button>()
            .single { it.text == screen.getString(R.string.move) }
        assertTrue(move.isEnabled)
        move.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        dialog.buttonBar().getButton(DialogInterface.BUTTON_POSITIVE)!!.performClick()

        val model = ViewModelProvider(page).get(MoveRootViewModel::class.java)
        for (i in 0 until 600) {
            idle()
            if (model.moveState.value is UiState.Success || model.moveState.value is UiState.Error) break
            Thread.sleep(25)
        }
        assertTrue(model.moveState.value.toString(), model.moveState.value is UiState.Success)
        return dst
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun views(view: View): List<View> {
        val all = arrayListOf(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) all += views(view.getChildAt(i))
        }
        return all
    }

    // the new root and the files made go, the old root is the app's root again
    @After
    fun tearDown() {
        newRoot?.deleteRecursively()
        customDir?.deleteRecursively()
        DirectorySetStore.save(PrefsRegistry.dirMapsVector, null)
        oldRoot?.let {
            File(it, "mr_folder").deleteRecursively()
            File(it, "mr_note.txt").delete()
            File(it, MapPrefs.getMapsPersonal().getDirName() + "/mr_map.mbtiles").delete()
            o.AppInfo.rootDir = it.absolutePath
        }
        AppSettings.put(RootDirs.KEY_ROOT_DIR, null)
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
