package o

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import app.AppInfo
import com.dradenia.locus.gis.core.MainActivityGis
import com.dradenia.locus.settings.activity.SettingsDetail
import common.SettingsLauncher
import common.SettingsScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The "Map cursors" row of the settings' cursor page opens the icon pack dialog: the default pack
 * and a pack of cursors found in the app's icons folder (named by its path, as it holds no names),
 * each with its icon 32 dp wide; the pack picked is the map cursors' pack, stored in the app's
 * settings.
 */
@RunWith(RobolectricTestRunner::class)
class MapIconPackTest {

    private val pack = File(AppInfo.root + "icons/cursors/arrows.zip")

    @Test
    fun cursorPackPickedInItsDialogIsStored() {
        pack.parentFile!!.mkdirs()
        ZipOutputStream(FileOutputStream(pack)).use { zip ->
            zip.putNextEntry(ZipEntry("ic_location_cross.png"))
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip)
            zip.closeEntry()
        }
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        SettingsLauncher.openSettings(main, 206)
        val settings = Robolectric.buildActivity(SettingsScreen::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val detail = settings.supportFragmentManager.fragments.filterIsInstance<SettingsDetail>().single()
        val page = detail.childFragmentManager.findFragmentByTag("TAG_PREF_FRAGMENT") as SettingsDetail.SettingsContent
        page.findPreference<Preference>("PREF_MAP_CURSOR_ICON")!!.performClick()
        ShadowLooper.idleMainLooper()

        val list = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is RecyclerView }.first() as RecyclerView
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        val items = (list.adapter as MenuAdapter).items
        assertEquals(listOf(main.getString(com.dradenia.locus.core.R.string.defaul), pack.absolutePath), items.map { it.title.toString() })
        val size = (32 * main.resources.displayMetrics.density).toInt()
        assertEquals(listOf(size, size), items.map { (it.icon as Bitmap).width })

        // the rows follow the icon size picker
        val row = find(list) { it is android.widget.TextView && it.text.toString() == pack.absolutePath }.single()
        generateSequence(row) { it.parent as? View }.first { it.parent === list }.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(pack.absolutePath, PrefsRegistry.mapCursorIcon.iconPath)
        assertEquals(pack.absolutePath, AppSettings.getInstance().getS("KEY_S_MAP_CURSORS", ""))
    }

    private fun find(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) res.addAll(find(v.getChildAt(i), test))
        return res
    }

    @After
    fun tearDown() {
        pack.delete()
        AppSettings.getInstance().put("KEY_S_MAP_CURSORS", "default")
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
