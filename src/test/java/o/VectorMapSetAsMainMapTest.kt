package o

import androidx.recyclerview.widget.RecyclerView
import app.MapPickerLauncher
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * A vector map (mapsforge binary format, version 4) in the vector maps folder is listed by the map
 * manager, opened as MapPickerLauncher opens it over the main screen. Picked, it is loaded and set
 * as the main map, and that stops at the hidden lookup of MapController's saved-theme setting
 * (StringPreference, in restoreSavedTheme) before the map is set: the main map keeps its map, and
 * the map's renderer, its theme and the theme's layers are not reached.
 */
@RunWith(RobolectricTestRunner::class)
class VectorMapSetAsMainMapTest {

    private val mapFile: File
        get() = File(MapPrefs.getMapsVector().getDir().path(), "Vectorland.map")

    @Test
    fun vectorMapPickedInTheMapManagerStopsAtTheSavedThemeSetting() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        writeMap(mapFile)
        // the main map looks at the map's area (its content is one for the process; other tests move it)
        MapContent.current().setCenter(Location2(50.1, 14.45))
        val before = MapContent.current().currentMap()

        MapPickerLauncher.launch(main, -1L)
        val screen = Robolectric.buildActivity(MapManagerActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as MapProviderAdapter
        val names = (0 until adapter.itemCount).map { adapter.getItem(it).toString() }
        val index = names.indexOf("Vectorland")
        assertTrue("maps listed: $names", index >= 0)

        val e = assertThrows(ClassNotFoundException::class.java) {
            adapter.createViewHolder(list, adapter.getItemViewType(index)).also { adapter.bindViewHolder(it, index) }.itemView.performClick()
        }
        assertTrue(e.message!!.startsWith("hidden class"))
        assertTrue(e.stackTrace.any { it.methodName == "restoreSavedTheme" })
        assertSame(before, MapContent.current().currentMap())
    }

    /** A vector map (mapsforge binary format, version 4) of one empty zoom interval over a small area. */
    private fun writeMap(file: File) {
        file.parentFile!!.mkdirs()
        val headerSize = 72
        val subFileStart = 20 + 4 + headerSize
        val subFileSize = 64
        DataOutputStream(FileOutputStream(file)).use { out ->
            out.write("mapsforge binary OSM".toByteArray(Charsets.UTF_8))
            out.writeInt(headerSize)
            out.writeInt(4)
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

    @After
    fun tearDown() {
        MapContent.current().setBaseLayer(null)
        MapContent.current().setCenter(Location2(0.0, 0.0))
        MapFileV4(mapFile).clearCache()
        mapFile.delete()
        MapManager.initialize(null, true, null, null)
    }
}
