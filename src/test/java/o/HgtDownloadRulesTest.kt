package o

import android.net.Uri
import com.dradenia.locus.core.R
import com.dradenia.locus.features.tasksQueue.actions.ActionDownloadHgt
import com.dradenia.locus.gis.core.MainActivityGis
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.hgt.HgtServerStandIn
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * How the tasks queue's HGT task (ActionDownloadHgt, through HgtDownloader and app.ServerConnection)
 * handles the elevation server's answers: an area without data (204, north of 60N) is marked so
 * and never asked for again, its points at 0 m; an area whose file is on the device is not
 * asked for; a failed area ends the task with the server's status before the next area; an answer
 * without the area's file fails with 11107 and leaves the area missing.
 */
@RunWith(RobolectricTestRunner::class)
class HgtDownloadRulesTest {

    private var standIn: HgtServerStandIn? = null
    private var server: HttpServer? = null
    private val asked = ArrayList<String>()
    private var port = 0

    @Before
    fun setUp() {
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        port = Uri.parse(main.getString(R.string.hgt_uri_base)).port
        HgtFileAreaCache.clear()
        ElevationCache.destroyCache()
    }

    @After
    fun tearDown() {
        standIn?.close()
        server?.stop(0)
        for (name in listOf("N61E010", "N49E016", "N50E014", "N51E014")) {
            File(HgtFileArea.folder(), "$name.hgt").delete()
            File(HgtFileArea.folder(), "$name.empty").delete()
        }
        HgtFileAreaCache.clear()
        ElevationCache.destroyCache()
    }

    /** A server on the HGT server's port answering [status] with [body] and noting the areas asked. */
    private fun serve(answer: (String) -> Pair<Int, ByteArray?>) {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { ex ->
                val name = ex.requestURI.path.substringAfterLast('/').removeSuffix(".hgt.zip")
                synchronized(asked) { asked.add(name) }
                val (status, body) = answer(name)
                ex.sendResponseHeaders(status, body?.size?.toLong() ?: -1)
                body?.let { ex.responseBody.use { out -> out.write(it) } }
                ex.close()
            }
            start()
        }
    }

    private fun zip(entry: String, bytes: ByteArray) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { z ->
            z.putNextEntry(ZipEntry(entry))
            z.write(bytes)
            z.closeEntry()
        }
    }.toByteArray()

    private fun run(vararg areas: HgtFileArea) = ActionDownloadHgt(areas.toList()).execute()!!.result

    @Test
    fun areaWithoutDataIsMarkedAndNotAskedForAgain() {
        standIn = HgtServerStandIn.start(port)
        val area = HgtFileAreaCache.write(10, 61)
        assertTrue(run(area).isSuccess)
        assertFalse(File(HgtFileArea.folder(), "N61E010.hgt").exists())
        assertTrue(area.isDownloaded())

        HgtFileAreaCache.clear()
        val point = TrackPoint(61.5, 10.5)
        val cache = ElevationCache(listOf(point))
        assertTrue(cache.missingFiles().isEmpty())
        assertTrue(cache.processElevations(null))
        assertEquals(0.0, point.elevation, 0.0)
    }

    @Test
    fun areaOnTheDeviceIsNotAskedFor() {
        // no server runs: asking would fail
        val area = HgtFileAreaCache.write(16, 49)
        area.basicFile.parentFile!!.mkdirs()
        DataOutputStream(FileOutputStream(area.basicFile)).use { out -> repeat(11 * 11) { out.writeShort(250) } }
        assertTrue(run(area).isSuccess)
        assertEquals(2L * 11 * 11, area.basicFile.length())
    }

    @Test
    fun failedAreaEndsTheTaskBeforeTheNext() {
        serve { name -> if (name == "N50E014") 500 to null else 200 to zip("$name.hgt", ByteArray(2 * 11 * 11)) }
        val failed = HgtFileAreaCache.write(14, 50)
        val next = HgtFileAreaCache.write(16, 49)
        val result = run(failed, next)
        assertFalse(result.isSuccess)
        assertEquals(500, result.code)
        assertEquals(listOf("N50E014"), asked)
        assertFalse(failed.isDownloaded())
        assertFalse(next.isDownloaded())
    }

    @Test
    fun answerWithoutTheAreasFileLeavesItMissing() {
        serve { 200 to zip("readme.txt", "no data".toByteArray()) }
        val area = HgtFileAreaCache.write(14, 51)
        val result = run(area)
        assertEquals(11107, result.code)
        assertFalse(area.isDownloaded())

        HgtFileAreaCache.clear()
        val cache = ElevationCache(listOf(TrackPoint(51.5, 14.5)))
        assertEquals(listOf("N51E014"), cache.missingFiles().map { it.describe() })
    }
}
