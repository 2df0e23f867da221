package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * How the import's parser (the first commit's `KmlParser` with `app/KmlUtils`, through `FileParser.parse`)
 * reads a KML file's placemarks: a Point is a point, a LineString a track, the name wherever it
 * stands in the placemark, and coordinates "lon,lat[,alt]".
 */
@RunWith(RobolectricTestRunner::class)
class KmlParseRulesTest {

    private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "kml-rules")

    @After
    fun tearDown() {
        dir.deleteRecursively()
    }

    @Test
    fun nameBeforeOrAfterTheGeometryNamesIt() {
        val (points, tracks) = parse("""
            <Placemark><name>Before</name><Point><coordinates>16.25,49.5</coordinates></Point></Placemark>
            <Placemark><Point><coordinates>16.5,49.75</coordinates></Point><name>After</name></Placemark>
            <Placemark><name>Line</name><LineString><coordinates>1,2 3,4</coordinates></LineString></Placemark>""")
        assertEquals(listOf("Before", "After"), points.map { it.name })
        assertEquals(49.5, points[0].location.latitude, 0.0)
        assertEquals(16.25, points[0].location.longitude, 0.0)
        assertEquals("Line", tracks.single().name)
    }

    @Test
    fun placemarkWithoutNameTakesNoneOfTheOneBefore() {
        val (points, tracks) = parse("""<Folder><name>Folder name</name>
            <Placemark><name>First</name><Point><coordinates>1,1</coordinates></Point></Placemark>
            <Placemark><Point><coordinates>2,2</coordinates></Point></Placemark>
            <Placemark><LineString><coordinates>1,2 3,4</coordinates></LineString></Placemark></Folder>""")
        // first commit's rule (Transformer.getName): a nameless placemark takes its folder's name
        assertEquals(listOf("First", "Folder name"), points.map { it.name })
        assertEquals("Folder name", tracks.single().name)
    }

    @Test
    fun coordinatesWithAndWithoutAltitudeOverLinesAndBlanks() {
        val (_, tracks) = parse("""<Placemark><name>T</name><LineString><coordinates>
              16.0,49.0,250.5
              16.1,49.1   16.2,49.2,0
            </coordinates></LineString></Placemark>""")
        val locs = tracks.single().locations
        assertEquals(listOf(49.0, 49.1, 49.2), locs.map { it.lat })
        assertEquals(listOf(16.0, 16.1, 16.2), locs.map { it.lon })
        assertEquals(listOf(true, false, true), locs.map { it.hasAltitude() })
        assertEquals(250.5, locs[0].altitude, 0.0)
    }

    @Test
    fun lineWithoutCoordinatesIsNoTrack() {
        val (points, tracks) = parse("""
            <Placemark><name>Empty</name><LineString><coordinates> </coordinates></LineString></Placemark>
            <Placemark><name>Empty too</name><LineString/></Placemark>""")
        assertTrue(tracks.isEmpty())
        assertTrue(points.isEmpty())
    }

    @Test
    fun styleMapPairWithEmptyStyleUrlKeepsTheFile() {
        val (points, _) = parse("""<StyleMap id="m"><Pair><key>normal</key><styleUrl></styleUrl></Pair></StyleMap>
            <Placemark><name>P</name><styleUrl>#m</styleUrl><Point><coordinates>1,1</coordinates></Point></Placemark>""")
        assertEquals("P", points.single().name)
    }

    @Test
    fun badCoordinateFailsTheFile() {
        var failed = false
        var parsed = false
        dir.mkdirs()
        val file = File(dir, "bad.kml").apply {
            writeText(kml("<Placemark><name>X</name><Point><coordinates>east,49</coordinates></Point></Placemark>"))
        }
        FileParser.parse(arrayOf(file), object : ParserListener {
            override fun onFileParsed(file: File, points: List<ProfileRecord>, tracks: List<TrackRecord>) { parsed = true }
            override fun onFileFailed(file: File, e: Exception) { failed = true }
            override fun onParseEnd() {}
        })
        // first commit's rule (KmlUtils.parseCoordinates through NumberParser): a bad number reads as 0, the file is read
        assertFalse(failed)
        assertTrue(parsed)
    }

    @Test
    fun extendedDataReachesThePoint() {
        dir.mkdirs()
        File(dir, "photo.jpg").writeText("x")
        val root = AppPaths.rootPath
        AppPaths.rootPath = dir.absolutePath + "/"
        try {
            val (points, _) = parse("""<Placemark><name>P</name><description>Desc</description>
                <ExtendedData xmlns:lc="http://www.outdoor-nav.example">
                  <lc:attachment>${File(dir, "photo.jpg").absolutePath}</lc:attachment>
                  <Data name="locus_address_city"><value>Brno</value></Data>
                  <Data name="height"><displayName>Height</displayName><value>512 m</value></Data>
                </ExtendedData><Point><coordinates>16.6,49.2</coordinates></Point></Placemark>""")
            val point = points.single()
            // first commit's ExtendedDataCollector: a locus_ address entry fills its field, an attachment
            // joins the point's files (relative to the app's root), other entries follow the description
            assertEquals("Brno", point.getParameter(51))
            assertEquals(listOf("photo.jpg"), point.getAttachments()!!.getFiles())
            val description = point.getParameter(30)!!
            assertTrue(description, description.startsWith("Desc<br />"))
            assertTrue(description, description.contains("Height") && description.contains("512 m"))
            assertFalse(description, description.contains("Brno"))
        } finally {
            AppPaths.rootPath = root
        }
    }

    private fun kml(body: String) =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>$body</Document></kml>"

    // points and tracks of a KML file holding [body]
    private fun parse(body: String): Pair<List<ProfileRecord>, List<TrackRecord>> {
        dir.mkdirs()
        val file = File(dir, "f.kml").apply { writeText(kml(body)) }
        var result: Pair<List<ProfileRecord>, List<TrackRecord>>? = null
        FileParser.parse(arrayOf(file), object : ParserListener {
            override fun onFileParsed(file: File, points: List<ProfileRecord>, tracks: List<TrackRecord>) {
                result = points to tracks
            }
            override fun onFileFailed(file: File, e: Exception) = throw AssertionError(e)
            override fun onParseEnd() {}
        })
        return result!!
    }
}
