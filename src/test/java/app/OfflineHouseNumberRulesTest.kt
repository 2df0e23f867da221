package app

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.locus.core.R
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.DeflaterOutputStream
import o.AppSettings
import o.MapFileV3
import o.MapManager
import o.MapPrefs
import o.RecentlyUsedLocations
import o.SearchActivity
import o.SearchHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.locationtech.jts.geom.Coordinate
import org.locationtech.jts.geom.GeometryFactory
import org.locationtech.jts.io.WKBWriter
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The house numbers of a street in the offline address search (`SearchOfflinePresenter` over the
 * houses `AddressDatabase.Street` reads from its packed data): listed by their number's value, the
 * same number by its letter in any case, numbers without digits last, a house on the base point's
 * latitude among them, one without a position of its own left out; the typed part narrows them,
 * and the house picked goes back with its own place.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineHouseNumberRulesTest {

    private val folder: File
        get() = File(MapPrefs.getMapsVector().getDir().path())
    private val mapFile: File
        get() = File(folder, "houseland.osm.map")
    private val dbFile: File
        get() = File(folder, "houseland.osm.db")

    private val numbers = listOf("10", "2", "2b", "B", "2A", "a", "12")

    private fun openStreet(): Pair<Activity, RecyclerView> {
        folder.mkdirs()
        writeMap(mapFile)
        writeAddressDb(dbFile)
        MapManager.initialize(null, true, null, null)
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("type", SearchActivity.TYPE_ADDRESS_OFFLINE)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_data_container)
        pick(waitForRow(list, "Houseland"))
        activity.findViewById<EditText>(R.id.edit_text_search).setText("houset")
        pick(waitForRow(list, "Housetown"))
        activity.findViewById<EditText>(R.id.edit_text_search).setText("Long")
        // a street with houses opens its house numbers
        pick(waitForRow(list, "Long Street"))
        return activity to list
    }

    @Test
    fun houseNumbersAreListedByTheirValue() {
        val (_, list) = openStreet()
        waitForRow(list, "2A")
        assertEquals(listOf("2", "2A", "2b", "10", "12", "14", "a", "B"), titles(list))
    }

    @Test
    fun typedPartNarrowsTheHousesAndThePickedOneGoesBack() {
        val (activity, list) = openStreet()
        waitForRow(list, "2A")
        activity.findViewById<EditText>(R.id.edit_text_search).setText("2")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("2", "2A", "2b", "12"), titles(list))

        // "12" is the last of the numbers written: its place is the base point plus its deltas
        pick(waitForRow(list, "12"))
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val i = numbers.indexOf("12") + 1
        assertEquals(50.10 + i * 2 / 100000.0, result.resultIntent.getDoubleExtra(SearchHost.EXTRA_LATITUDE, 0.0), 1e-7)
        assertEquals(14.40 + i / 100000.0, result.resultIntent.getDoubleExtra(SearchHost.EXTRA_LONGITUDE, 0.0), 1e-7)
    }

    @Test
    fun mapIsPickedOnTheRecreatedScreen() {
        folder.mkdirs()
        writeMap(mapFile)
        writeAddressDb(dbFile)
        MapManager.initialize(null, true, null, null)
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("type", SearchActivity.TYPE_ADDRESS_OFFLINE)
        // the screen is made again (turned), its search with the state it saved
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().recreate().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view_data_container)
        pick(waitForRow(list, "Houseland"))
        activity.findViewById<EditText>(R.id.edit_text_search).setText("houset")
        waitForRow(list, "Housetown")
    }

    @After
    fun tearDown() {
        if (mapFile.exists() || dbFile.exists()) {
            MapFileV3(mapFile).clearCache()
            mapFile.delete()
            dbFile.delete()
            MapManager.initialize(null, true, null, null)
        }
        AppSettings.STORAGE.putString("KEY_S_SEARCH_OFFLINE_LAST_MAP_PATH", "")
        RecentlyUsedLocations().clear()
    }

    /** The houses as the street's data holds them: zlib-packed base point, then one record a house. */
    private fun housesData(): ByteArray {
        val raw = ByteArrayOutputStream()
        DataOutputStream(raw).use { out ->
            out.writeInt(1_440_000) // base point in 1/100000 degree: lon, lat
            out.writeInt(5_010_000)
            numbers.forEachIndexed { index, number ->
                out.writeByte(1) // flag: a number follows
                val bytes = number.toByteArray(Charsets.UTF_8)
                out.writeInt(bytes.size)
                out.write(bytes)
                out.writeByte(index + 1) // deltas: lon, lat (small, positive)
                out.writeByte((index + 1) * 2)
            }
            // "14" lies on the base point's latitude (lat delta 0): a house all the same; "99" has
            // no position of its own (both deltas 0) and is left out
            for ((number, lonDelta) in listOf("14" to 3, "99" to 0)) {
                out.writeByte(1)
                out.writeInt(number.length)
                out.write(number.toByteArray(Charsets.UTF_8))
                out.writeByte(lonDelta)
                out.writeByte(0)
            }
        }
        val packed = ByteArrayOutputStream()
        DeflaterOutputStream(packed).use { it.write(raw.toByteArray()) }
        return packed.toByteArray()
    }

    private fun waitForRow(list: RecyclerView, text: String): View {
        val deadline = System.currentTimeMillis() + 20_000L
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            layout(list)
            for (i in 0 until (list.adapter?.itemCount ?: 0)) {
                val row = list.findViewHolderForAdapterPosition(i)?.itemView ?: continue
                if (list.visibility == View.VISIBLE && texts(row).any { it.equals(text, ignoreCase = true) || it.contains(text) }) {
                    return row
                }
            }
            Thread.sleep(50)
        }
        throw AssertionError("no row with '$text' in " + texts(list.rootView))
    }

    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
    }

    // each row's first text, its title
    private fun titles(list: RecyclerView): List<String> {
        layout(list)
        return (0 until list.adapter!!.itemCount).map { texts(list.findViewHolderForAdapterPosition(it)!!.itemView).first() }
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
            out.writeInt(50_000_000)
            out.writeInt(14_300_000)
            out.writeInt(50_200_000)
            out.writeInt(14_600_000)
            out.writeShort(256)
            out.writeByte(8)
            out.write("Mercator".toByteArray(Charsets.UTF_8))
            out.writeByte(0)
            out.writeShort(0)
            out.writeShort(0)
            out.writeByte(1)
            out.writeByte(14)
            out.writeByte(0)
            out.writeByte(21)
            out.writeLong(subFileStart.toLong())
            out.writeLong(subFileSize.toLong())
            out.write(ByteArray(subFileSize))
        }
    }

    /** Address data of the map: one region, one city, one street with its houses. */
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
                put("regionid", 1); put("name", "Houseregion"); put("namenorm", "houseregion"); put("langcode", "def") })
            db.insert("Cities", null, ContentValues().apply {
                put("id", 1); put("type", 2); put("parentcityid", 0); put("regionid", 1)
                put("lon", 1_440_000); put("lat", 5_010_000) })
            db.insert("Cities_Names", null, ContentValues().apply {
                put("cityid", 1); put("name", "Housetown"); put("namenorm", "housetown"); put("langcode", "def") })
            val street = GeometryFactory().createLineString(arrayOf(Coordinate(14.40, 50.10), Coordinate(14.41, 50.10)))
            db.insert("Streets", null, ContentValues().apply {
                put("id", 1); put("name", "Long Street"); put("namenorm", "long street")
                put("data", housesData()); put("geom", WKBWriter().write(street)) })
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
