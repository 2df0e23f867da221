package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The data export's writers (`GpxWriter` through `DataExporter.Gpx`, `DataExporter.TrackKml`,
 * `PointsKml`) as the import's parser reads their files back: names with characters XML escapes,
 * times in UTC to the second, elevations only where set, a track's breaks as segments, and the file
 * named after the item made safe (a track without a name after its id).
 */
@RunWith(RobolectricTestRunner::class)
class ExportWriterReadBackRulesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val dir = File(app.cacheDir, "export-writers")
    private val out = ExportParams(ExportParams.MODE_DIR, dir.path)
    private val awkward = "Tom & Jerry's <\"hut\">"

    @Before
    fun setUp() {
        AppContext.init(app)
    }

    @After
    fun tearDown() {
        dir.deleteRecursively()
    }

    private fun track(name: String) = TrackRecord().apply {
        this.name = name
        locations.add(Location2(49.5, 16.0).apply { altitude = 512.5; time = 1714557600000L })
        locations.add(Location2(49.6, 16.1).apply { time = 1714557601999L })
        locations.add(Location2(49.7, 16.2).apply { altitude = -3.0 })
    }

    @Test
    fun gpxTrackKeepsNameTimesAndElevationsInTwoSegments() {
        val t = track(awkward).apply { breaks.add(2) }
        val file = Exporter.create(t).export(out) {}
        val text = file.readText()
        assertEquals(2, Regex("<trkseg>").findAll(text).count())
        val read = readBack(file).second.single()
        assertEquals(awkward, read.name)
        assertEquals(listOf(1714557600000L, 1714557601000L, 0L), read.locations.map { it.time })
        assertEquals(listOf(true, false, true), read.locations.map { it.hasAltitude() })
        assertEquals(listOf(512.5, -3.0), read.locations.filter { it.hasAltitude() }.map { it.altitude })
        assertEquals(listOf(49.5, 49.6, 49.7), read.locations.map { it.lat })
    }

    @Test
    fun kmlTrackKeepsNameAndElevations() {
        val file = DataExporter.TrackKml(track(awkward)).export(out) {}
        val read = readBack(file).second.single()
        assertEquals(awkward, read.name)
        assertEquals(listOf(true, false, true), read.locations.map { it.hasAltitude() })
        assertEquals(-3.0, read.locations[2].altitude, 0.0)
        assertEquals(listOf(16.0, 16.1, 16.2), read.locations.map { it.lon })
    }

    @Test
    fun pointsKeepEscapedNamesInGpxAndKml() {
        val points = listOf(ProfileRecord(awkward, Location2(-33.5, -70.25)), ProfileRecord("", Location2(1.0, 2.0)))
        for (exporter in listOf(DataExporter.Gpx("Folder", emptyList(), points), DataExporter.PointsKml("Folder", points))) {
            val read = readBack(exporter.export(out) {}).first
            // KML's nameless placemark takes its folder's name (the first commit's KmlParser rule)
            assertEquals(listOf(awkward, if (exporter is DataExporter.Gpx) "" else "Folder"), read.map { it.name })
            assertEquals(listOf(-33.5, 1.0), read.map { it.location.latitude })
            assertEquals(listOf(-70.25, 2.0), read.map { it.location.longitude })
        }
    }

    @Test
    fun fileNamedAfterTheItemMadeSafe() {
        assertEquals("a_b_c_d.gpx", Exporter.create(track("a/b:c?d")).export(out) {}.name)
        val unnamed = track("").apply { id = 42L }
        assertEquals("track_42.gpx", Exporter.create(unnamed).export(out) {}.name)
        assertEquals("track_42.kml", DataExporter.TrackKml(unnamed).export(out) {}.name)
        assertEquals("x_y.kml", DataExporter.PointsKml("x*y", emptyList()).export(out) {}.name)
        assertTrue(File(dir, "x_y.kml").isFile)
    }

    // points and tracks of [file] as the import's parser reads them
    private fun readBack(file: File): Pair<List<ProfileRecord>, List<TrackRecord>> {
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
