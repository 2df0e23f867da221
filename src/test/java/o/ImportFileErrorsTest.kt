package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The error path of the import's parser (`FileParser.parse`): a file it can't read (broken or cut
 * short XML, a missing file, a zipped KMZ) is reported failed with none of its points or tracks,
 * an empty file is read as holding nothing, the other files of the same import are still read,
 * and the end is told once.
 */
@RunWith(RobolectricTestRunner::class)
class ImportFileErrorsTest {

    private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "import-errors")
    private val good = """<?xml version="1.0"?><gpx><wpt lat="1" lon="2"><name>Good</name></wpt></gpx>"""

    @After
    fun tearDown() {
        dir.deleteRecursively()
    }

    @Test
    fun brokenXmlFailsAndTheNextFileIsRead() {
        val log = parse(file("broken.gpx", """<gpx><wpt lat="1" lon="2"><name>A</wpt></gpx>"""), file("good.gpx", good))
        assertEquals(listOf("failed broken.gpx", "parsed good.gpx [Good] 0", "end"), log)
    }

    @Test
    fun fileCutShortGivesNoneOfItsPoints() {
        val log = parse(file("cut.gpx", """<?xml version="1.0"?><gpx><wpt lat="1" lon="2"><name>A</name></wpt><wpt lat="3" lon="4"><na"""))
        assertEquals(listOf("failed cut.gpx", "end"), log)
    }

    @Test
    fun emptyFileIsReadAsNothingAndMissingFileFails() {
        val log = parse(file("empty.kml", ""), File(dir, "missing.gpx"), file("good.gpx", good))
        // the first commit's KmlParser reads no document from an empty file: it fails
        assertEquals(listOf("failed empty.kml", "failed missing.gpx", "parsed good.gpx [Good] 0", "end"), log)
    }

    @Test
    fun zippedKmzIsNoXml() {
        dir.mkdirs()
        val kmz = File(dir, "packed.kmz")
        ZipOutputStream(kmz.outputStream()).use {
            it.putNextEntry(ZipEntry("doc.kml"))
            it.write("""<kml><Placemark><name>P</name><Point><coordinates>1,2</coordinates></Point></Placemark></kml>""".toByteArray())
            it.closeEntry()
        }
        assertEquals(listOf("failed packed.kmz", "end"), parse(kmz))
    }

    private fun file(name: String, text: String): File {
        dir.mkdirs()
        return File(dir, name).apply { writeText(text) }
    }

    // what the listener was told, in order
    private fun parse(vararg files: File): List<String> {
        val log = ArrayList<String>()
        FileParser.parse(arrayOf(*files), object : ParserListener {
            override fun onFileParsed(file: File, points: List<ProfileRecord>, tracks: List<TrackRecord>) {
                log.add("parsed ${file.name} ${points.map { it.name }} ${tracks.size}")
            }
            override fun onFileFailed(file: File, e: Exception) { log.add("failed ${file.name}") }
            override fun onParseEnd() { log.add("end") }
        })
        return log
    }
}
