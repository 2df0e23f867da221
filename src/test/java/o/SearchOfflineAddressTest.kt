package o

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import org.junit.After
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.io.WKBWriter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.StoreActivity
import com.dradenia.locus.core.R
import com.dradenia.locus.features.search.addressOffline.SearchOfflineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Offline address search (search type 2) on the search screen: with no offline map holding
 * address data in the maps folder, the screen lists no map, asks for one and its download action
 * opens the shop; with a map and its address database beside it, a city and then a street typed
 * are found, and the street picked goes back to the caller with its place.
 */
@RunWith(RobolectricTestRunner::class)
class SearchOfflineAddressTest {

    @Test
    fun withoutAddressMapTheScreenOffersTheDownload() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("type", SearchActivity.TYPE_ADDRESS_OFFLINE)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        assertTrue(activity.isFragmentShown(SearchOfflineFragment::class.java))

        // the maps level: no input field, the empty state and its download action
        val root = activity.rootView
        assertEquals(View.GONE, root.findViewById<View>(R.id.input_text_layout_search).visibility)
        val shown = texts(root)
        assertTrue(shown.toString(), shown.contains(ResourceUtils.getString(R.string.nothing_here_yet)))

        val download = views(root).first { it is android.widget.ImageButton && it.visibility == View.VISIBLE && it.id != R.id.image_button_header_action }
        download.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(StoreActivity::class.java.name, next.component!!.className)
    }

    private val folder: File
        get() = File(MapPrefs.getMapsVector().getDir().path())

    private val mapFile: File
        get() = File(folder, "testland.osm.map")

    private val dbFile: File
        get() = File(folder, "testland.osm.db")

    @Test
    fun cityThenStreetTypedAndPickedIsHandedBack() {
        folder.mkdirs()
        writeMap(mapFile)
        writeAddressDb(dbFile)
        MapManager.initialize(null, true, null, null)

        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("type", SearchActivity.TYPE_ADDRESS_OFFLINE)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_data_container)

        // the maps with address data: the map is listed, picked
        pick(waitForRows(list, "Testland"))
        // its cities: one typed
        activity.findViewById<EditText>(R.id.edit_text_search).setText("testt")
        pick(waitForRows(list, "Testtown"))
        // the city's streets: one typed, picked
        activity.findViewById<EditText>(R.id.edit_text_search).setText("Main")
        pick(waitForRows(list, "Main Street"))

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("Main Street, Testtown", result.resultIntent.getStringExtra(SearchHost.EXTRA_NAME))
        assertEquals(50.1, result.resultIntent.getDoubleExtra(SearchHost.EXTRA_LATITUDE, 0.0), 1e-3)
        assertEquals(14.405, result.resultIntent.getDoubleExtra(SearchHost.EXTRA_LONGITUDE, 0.0), 1e-3)
    }

    @After
    fun tearDown() {
        if (mapFile.exists() || dbFile.exists()) {
            // the map's levels kept in the maps' cache go with it
            MapFileV3(mapFile).clearCache()
            mapFile.delete()
            dbFile.delete()
            MapManager.initialize(null, true, null, null)
        }
        AppSettings.STORAGE.putString("KEY_S_SEARCH_OFFLINE_LAST_MAP_PATH", "")
        RecentlyUsedLocations().clear()
    }

    /** Waits (the search runs on another thread) until a row of [list] shows [text]; that row. */
    private fun waitForRows(list: RecyclerView, text: String): View {
        val deadline = System.currentTimeMillis() + 20_000L
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
            val count = list.adapter?.itemCount ?: 0
            for (i in 0 until count) {
                val row = list.findViewHolderForAdapterPosition(i)?.itemView ?: continue
                if (list.visibility == View.VISIBLE && texts(row).any { it.contains(text, ignoreCase = true) }) {
                    return row
                }
            }
            Thread.sleep(50)
        }
        throw AssertionError("no row with '$text' in " + texts(list.rootView))
    }

    private fun pick(row: View) {
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A vector map (mapsforge binary format, version 3) of one empty zoom interval over a small area. */
    private fun writeMap(file: File) {
        val headerSize = 72
        val subFileStart = 20 + 4 + headerSize
        val subFileSize = 64
        DataOutputStream(FileOutputStream(file)).use { out ->
            out.write("mapsforge binary OSM".toByteArray(Charsets.UTF_8))
            out.writeInt(headerSize)
            out.writeInt(3)
            out.writeLong((subFileStart + subFileSize).toLong())
            out.writeLong(1_600_000_000_000L)
            out.writeInt(50_000_000) // bounds in microdegrees: min lat, min lon, max lat, max lon
            out.writeInt(14_300_000)
            out.writeInt(50_200_000)
            out.writeInt(14_600_000)
            out.writeShort(256)
            out.writeByte(8)
            out.write("Mercator".toByteArray(Charsets.UTF_8))
            out.writeByte(0) // no optional fields
            out.writeShort(0) // no POI tags
            out.writeShort(0) // no way tags
            out.writeByte(1) // one zoom interval
            out.writeByte(14)
            out.writeByte(0)
            out.writeByte(21)
            out.writeLong(subFileStart.toLong())
            out.writeLong(subFileSize.toLong())
            out.write(ByteArray(subFileSize))
        }
    }

    /** Address data of the map: one region, one city, one street (as its database holds them). */
    private fun writeAddressDb(file: File) {
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        try {
            db.execSQL("CREATE TABLE MetaData (id TEXT, value TEXT)")
            db.execSQL("CREATE TABLE Regions (id INTEGER, geom BLOB)")
            db.execSQL("CREATE TABLE Regions_Names (regionid INTEGER, name TEXT, namenorm TEXT, langcode TEXT)")
            db.execSQL("CREATE TABLE Cities (id INTEGER, type INTEGER, parentcityid INTEGER, regionid INTEGER, lon INTEGER, lat INTEGER, geom BLOB)")
            db.execSQL("CREATE TABLE Cities_Names (cityid INTEGER, name TEXT, namenorm TEXT, langcode TEXT)")
            db.execSQL("CREATE TABLE Streets (id INTEGER, name TEXT, namenorm TEXT, data BLOB, geom BLOB)")
            db.execSQL("CREATE TABLE Street_In_Cities (streetid INTEGER, cityid INTEGER)")
            db.execSQL("CREATE TABLE Postcodes (id INTEGER, postcode TEXT)")
            db.insert("MetaData", null, ContentValues().apply { put("id", "versiondbaddress"); put("value", "2") })
            db.insert("Regions", null, ContentValues().apply { put("id", 1) })
            db.insert("Regions_Names", null, ContentValues().apply {
                put("regionid", 1); put("name", "Testregion"); put("namenorm", "testregion"); put("langcode", "def") })
            db.insert("Cities", null, ContentValues().apply {
                put("id", 1); put("type", 2); put("parentcityid", 0); put("regionid", 1)
                put("lon", 1_440_000); put("lat", 5_010_000) })
            db.insert("Cities_Names", null, ContentValues().apply {
                put("cityid", 1); put("name", "Testtown"); put("namenorm", "testtown"); put("langcode", "def") })
            val street = GeometryFactory().createLineString(arrayOf(Coordinate(14.40, 50.10), Coordinate(14.41, 50.10)))
            db.insert("Streets", null, ContentValues().apply {
                put("id", 1); put("name", "Main Street"); put("namenorm", "main street")
                put("geom", WKBWriter().write(street)) })
            db.insert("Street_In_Cities", null, ContentValues().apply { put("streetid", 1); put("cityid", 1) })
        } finally {
            db.close()
        }
    }

    private fun views(view: View): List<View> = when (view) {
        is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
        else -> listOf(view)
    }

    private fun texts(view: View): List<String> =
        views(view).filter { it is TextView && it.visibility == View.VISIBLE && it.isShown }
            .map { (it as TextView).text.toString() }
}
