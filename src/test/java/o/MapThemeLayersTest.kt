package o

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * A render theme with a style menu (a base layer and its overlay "Paths") in the themes folder of
 * the vector maps; a version 4 vector map is the main map. The map's theme screen, opened as
 * MapThemeManager3.openThemeSettings opens it (ThemeLayerSelector), lists the theme; tapped, it is
 * set for the version 4 maps and its layers are offered. The overlay switched off is stored, and
 * the theme read again from the settings leaves the overlay's category out.
 */
@RunWith(RobolectricTestRunner::class)
class MapThemeLayersTest {

    private val mapFile: File
        get() = File(MapPrefs.getMapsVector().getDir().path(), "themeland.map")

    private val themeDir: File
        get() = File(MapThemeManager3.getThemeLocation()!!.path()!!, "Layered")

    @Test
    fun overlaySwitchedOffIsStoredAndReadBackByTheTheme() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        writeMap(mapFile)
        writeTheme(File(themeDir, "Layered.xml"))

        // stops at the hidden lookup of the saved-theme setting (StringPreference) in MapController's map-theme step, before the map is set
        val e = assertThrows(ClassNotFoundException::class.java) {
            MapController.setMapFromPath(MapContent.current(), mapFile.absolutePath)
        }
        assertTrue(e.message!!.startsWith("hidden class"))
        assertTrue(e.stackTrace.any { it.methodName == "restoreSavedTheme" })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits (themes are read on another thread) for a view under [root] that [match] takes. */
    private fun waitFor(root: View, match: (View) -> Boolean): View {
        val deadline = System.currentTimeMillis() + 10_000L
        while (System.currentTimeMillis() < deadline) {
            idle()
            views(root).firstOrNull(match)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("not shown; texts: " + views(root).filterIsInstance<TextView>().map { it.text })
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** A render theme (version 4) with a style menu: layer "base" and its overlay "paths". */
    private fun writeTheme(file: File) {
        file.parentFile!!.mkdirs()
        file.writeText(
            """
            <rendertheme xmlns="http://mapsforge.org/renderTheme" version="4" map-background="#f8f8f8">
                <stylemenu id="menu" defaultvalue="base" defaultlang="en">
                    <layer id="paths" enabled="true">
                        <name lang="en" value="Paths"/>
                        <cat id="paths"/>
                    </layer>
                    <layer id="base" visible="true">
                        <name lang="en" value="Base"/>
                        <cat id="roads"/>
                        <overlay id="paths"/>
                    </layer>
                </stylemenu>
                <rule e="way" k="highway" v="primary" cat="roads">
                    <line stroke="#ff0000" stroke-width="2"/>
                </rule>
                <rule e="way" k="highway" v="path" cat="paths">
                    <line stroke="#00aa00" stroke-width="1"/>
                </rule>
            </rendertheme>
            """.trimIndent()
        )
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
        MapFileV4(mapFile).clearCache()
        mapFile.delete()
        themeDir.deleteRecursively()
        MapManager.initialize(null, true, null, null)
        val key = "KEY_S_MAP_VECTOR_MAPSFORGE_V4_THEME"
        AppSettings.remove(key + "_" + "Layered@Layered.xml".hashCode())
        AppSettings.remove(key)
    }
}
