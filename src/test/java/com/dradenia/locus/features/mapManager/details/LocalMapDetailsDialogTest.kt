package com.dradenia.locus.features.mapManager.details

import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import o.MapProviderAdapter
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.MapPickerLauncher
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import o.MapContent
import o.MapManager
import o.MapManagerActivity
import o.MapPrefs
import o.ProjectManager
import o.ProjectsManager
import o.StorageRoots
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The map manager's offline list: a map's row menu (long press) offers its details, which open
 * LocalMapDetailsDialog on the map's file: its name, zooms and file size.
 */
@RunWith(RobolectricTestRunner::class)
class LocalMapDetailsDialogTest {

    private var mapFile: File? = null
    private var screen: MapManagerActivity? = null

    @Test
    fun rowMenuShowsMapDetails() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val file = File(File(StorageRoots.getAppDir(), MapPrefs.getMapsPersonal().getDirName()), "Valley.mbtiles")
        mapFile = file
        makeMbTiles(file)

        MapPickerLauncher.launch(main, -1L)
        val intent = shadowOf(main).nextStartedActivity
        val act = Robolectric.buildActivity(MapManagerActivity::class.java, intent).setup().get()
        screen = act
        ShadowLooper.idleMainLooper()

        val list = act.findViewById<RecyclerView>(R.id.recycler_view)
        val names = (0 until list.adapter!!.itemCount).map { (list.adapter as MapProviderAdapter).getItem(it).toString() }
        val index = names.indexOf("Valley")
        assertTrue("maps listed: $names", index >= 0)

        // long press: the row's menu, its "details" entry
        val row = (list.adapter as MapProviderAdapter).let { a -> a.createViewHolder(list, a.getItemViewType(index)).also { a.bindViewHolder(it, index) }.itemView }
        row.performLongClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val details = (0 until popup.menu.size()).map { popup.menu.getItem(it) }
            .first { it.title == act.getString(R.string.details) }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(details)
        ShadowLooper.idleMainLooper()

        val dialog = act.supportFragmentManager.findFragmentByTag("DIALOG_TAG_LOCAL_MAP_DETAIL") as DialogFragment
        val texts = ArrayList<String>()
        collectTexts(dialog.requireDialog().window!!.decorView, texts)
        assertTrue("dialog texts: $texts", texts.contains("Valley"))
        assertTrue("dialog texts: $texts", texts.contains(act.getString(R.string.zooms)))
        assertTrue("dialog texts: $texts", texts.contains(Formatter.formatShortFileSize(act, file.length())))
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (view is TextView && view.visibility == View.VISIBLE) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    // one tile of zoom 2 in an MBTiles database (metadata and tiles tables)
    private fun makeMbTiles(file: File) {
        file.parentFile!!.mkdirs()
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("name", "Valley"))
            db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf("format", "png"))
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf<Any>(2, 2, 2, png))
        }
    }

    @After
    fun tearDown() {
        screen?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach { it.dismissAllowingStateLoss() }
        ShadowLooper.idleMainLooper()
        MapContent.current().setBaseLayer(null)
        mapFile?.delete()
        mapFile?.let { File(it.path + "-journal").delete() }
        MapManager.initialize(null, true, null, null)
        for (p in ProjectManager.getInstance().sorted(ProjectsManager.SortOrder.RECENTLY_USED)) {
            ProjectManager.getInstance().removeProject(p)
        }
    }
}
