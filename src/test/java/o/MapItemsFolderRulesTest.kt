package o

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import common.CustomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The rules of a folder page of the map items screen (MapItemsGroupsFragment, MapItemFolder):
 * folders listed before files and both by name in any case; a folder is deleted from its row menu
 * only when empty; "show all" shows only the files not yet on the map and "hide all" takes off
 * those on it, each saying so when there is nothing to do.
 */
@RunWith(RobolectricTestRunner::class)
class MapItemsFolderRulesTest {

    private val root = AppHolder.CustomDir("KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2").getDir()
    private val made = ArrayList<File>()

    private fun gpx(file: File) = file.also {
        it.parentFile!!.mkdirs()
        it.writeText("""<?xml version="1.0" encoding="UTF-8"?>
            <gpx version="1.1" creator="test"><wpt lat="50.1" lon="14.4"><name>${it.name}</name></wpt></gpx>""")
        made.add(it)
    }

    private fun folder(name: String) = File(root, name).also { it.mkdirs(); made.add(it) }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun screen(): MapActivity = Robolectric.buildActivity(MapActivity::class.java).setup().get().also { idle() }

    @Test
    fun foldersFirstThenFilesByNameInAnyCase() {
        gpx(File(root, "b-rule.gpx"))
        gpx(File(root, "C-rule.gpx"))
        gpx(File(root, "A-rule.gpx"))
        gpx(File(folder("z-rule"), "inner.gpx"))
        val names = rows(screen()).map { it.findViewById<TextView>(R.id.text_view_top).text.toString() }
            .filter { it.contains("-rule") }
        assertEquals(listOf("z-rule", "A-rule.gpx", "b-rule.gpx", "C-rule.gpx"), names)
    }

    @Test
    fun onlyEmptyFolderDeleted() {
        val full = folder("full-rule")
        gpx(File(full, "inner.gpx"))
        val empty = folder("empty-rule")
        val screen = screen()

        // a folder with files: an info that it is not empty, nothing deleted
        menu(row(screen, "full-rule"), screen.getString(R.string.delete))
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(screen.getString(R.string.directory_is_not_empty)))
        ShadowDialog.getLatestDialog().dismiss()
        assertTrue(File(full, "inner.gpx").exists())

        // an empty folder: deleted once confirmed, and the page no longer lists it
        menu(row(screen, "empty-rule"), screen.getString(R.string.delete))
        (ShadowDialog.getLatestDialog() as CustomDialog).buttonBar()
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE)!!.performClick()
        idle()
        assertFalse(empty.exists())
        assertTrue(full.exists())
        val names = rows(screen).map { it.findViewById<TextView>(R.id.text_view_top).text.toString() }
        assertFalse(names.toString(), names.contains("empty-rule"))
        assertTrue(names.contains("full-rule"))
    }

    @Test
    fun showAllAndHideAllOnlyWhatIsLeft() {
        val sub = folder("show-rule")
        val one = gpx(File(sub, "one.gpx"))
        val two = gpx(File(sub, "two.gpx"))
        val screen = screen()
        row(screen, "show-rule").performClick()
        idle()

        // nothing on the map yet: hide all has nothing to do
        shadowOf(screen).clickMenuItem(102)
        idle()
        assertEquals(screen.getString(R.string.nothing_to_remove), ShadowToast.getTextOfLatestToast())

        // one shown by its row, show all adds the other
        rows(screen).first { it.findViewById<TextView>(R.id.text_view_top).text.toString() == "one.gpx" }
            .findViewById<View>(R.id.checkable_image_button_visibility).performClick()
        idle()
        assertNotNull(MapItemStore.find(one))
        ShadowToast.reset()
        shadowOf(screen).clickMenuItem(101)
        idle()
        assertNotNull(MapItemStore.find(two))
        assertNull(ShadowToast.getTextOfLatestToast())

        // all shown: show all has nothing to do; hide all takes both off
        shadowOf(screen).clickMenuItem(101)
        idle()
        assertEquals(screen.getString(R.string.nothing_to_display), ShadowToast.getTextOfLatestToast())
        shadowOf(screen).clickMenuItem(102)
        idle()
        assertNull(MapItemStore.find(one))
        assertNull(MapItemStore.find(two))
    }

    private fun menu(row: View, title: String) {
        row.findViewById<View>(R.id.image_button_menu).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.single { it.title.toString() == title }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        idle()
    }

    private fun rows(activity: MapActivity): List<View> {
        val list = find(activity.window.decorView) { it is RecyclerView && it.isShown } as RecyclerView
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(activity: MapActivity, name: String): View = rows(activity)
        .first { it.findViewById<TextView>(R.id.text_view_top).text.toString() == name }

    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString())
        else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else emptyList()

    private fun find(v: View, test: (View) -> Boolean): View? {
        if (test(v)) return v
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) {
                find(v.getChildAt(i), test)?.let { return it }
            }
        }
        return null
    }

    @After
    fun tearDown() {
        for (f in made) {
            if (f.isFile) MapItemStore.hide(f)
        }
        for (f in made.reversed()) f.deleteRecursively()
    }
}
