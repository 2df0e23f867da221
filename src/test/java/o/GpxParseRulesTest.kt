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
 * How the import's parser (`GpxParser`, through `FileParser.parse`) reads a GPX file: waypoints as
 * points, tracks and routes as tracks, names, times in UTC and elevations, a geocache's listing.
 */
@RunWith(RobolectricTestRunner::class)
class GpxParseRulesTest {

    private val dir = File(RuntimeEnvironment.getApplication().cacheDir, "gpx-rules")

    @After
    fun tearDown() {
        dir.deleteRecursively()
    }

    @Test
    fun waypointTimeInUtcWithAndWithoutMillis() {
        val (points, _) = parse("""<gpx><wpt lat="49.5" lon="16.25"><time>2024-05-01T10:00:00Z</time><name>A</name></wpt>
            <wpt lat="49.6" lon="16.3"><time>2024-05-01T10:00:00.250Z</time><name>B</name></wpt>
            <wpt lat="49.7" lon="16.4"><time></time><name>C</name></wpt></gpx>""")
        assertEquals(listOf(1714557600000L, 1714557600250L), points.take(2).map { it.location.time })
        // GpxParser gives a point whose time element is empty the time of its reading
        assertTrue(points[2].location.time > 0L)
    }

    @Test
    fun waypointWithoutNameIsKeptUnnamed() {
        val (points, _) = parse("""<gpx><wpt lat="-33.5" lon="-70.25"/><wpt lat="1" lon="2"><name> Hut </name></wpt></gpx>""")
        assertEquals(listOf("", "Hut"), points.map { it.name })
        assertEquals(-33.5, points[0].location.latitude, 0.0)
        assertEquals(-70.25, points[0].location.longitude, 0.0)
    }

    @Test
    fun trackPointsWithoutElevationHaveNone() {
        val (_, tracks) = parse("""<gpx><trk><name>Ridge</name><trkseg>
            <trkpt lat="49.5" lon="16.0"><ele>512.5</ele></trkpt>
            <trkpt lat="49.6" lon="16.1"></trkpt>
            <trkpt lat="49.7" lon="16.2"><ele>-3</ele></trkpt></trkseg></trk></gpx>""")
        val locs = tracks.single().locations
        assertEquals(listOf(true, false, true), locs.map { it.hasAltitude() })
        assertEquals(512.5, locs[0].altitude, 0.0)
        assertEquals(-3.0, locs[2].altitude, 0.0)
    }

    @Test
    fun waypointElevationIsKeptAndMissingOneLeftUnset() {
        val (points, _) = parse("""<gpx><wpt lat="49.5" lon="16.0"><ele>1203.4</ele><name>Peak</name></wpt>
            <wpt lat="49.6" lon="16.1"><name>Flat</name></wpt></gpx>""")
        assertEquals(listOf(true, false), points.map { it.location.hasAltitude() })
        assertEquals(1203.4, points[0].location.altitude, 0.0)
    }

    @Test
    fun trackPointNameDoesNotRenameTheTrack() {
        val (points, tracks) = parse("""<gpx><trk><name>Ridge</name><trkseg>
            <trkpt lat="49.5" lon="16.0"><name>first</name></trkpt></trkseg></trk></gpx>""")
        assertEquals("Ridge", tracks.single().name)
        assertTrue(points.isEmpty())
    }

    @Test
    fun segmentsOfOneTrackJoinInOneTrackAndRoutesAreTracks() {
        val (_, tracks) = parse("""<gpx><trk><name>Two parts</name>
            <trkseg><trkpt lat="1" lon="1"/><trkpt lat="2" lon="2"/></trkseg>
            <trkseg><trkpt lat="3" lon="3"/></trkseg></trk>
            <rte><name>Way</name><rtept lat="5" lon="6"><time>2024-05-01T10:00:00Z</time></rtept></rte></gpx>""")
        assertEquals(listOf("Two parts", "Way"), tracks.map { it.name })
        assertEquals(listOf(1.0, 2.0, 3.0), tracks[0].locations.map { it.lat })
        assertEquals(1714557600000L, tracks[1].locations.single().time)
    }

    @Test
    fun prefixedTagsAndExtensionsAreRead() {
        val (points, tracks) = parse("""<gpx:gpx xmlns:gpx="http://www.topografix.com/GPX/1/1" xmlns:x="urn:x">
            <gpx:wpt lat="10" lon="20"><gpx:name>Pref</gpx:name><gpx:extensions><x:color>red</x:color></gpx:extensions></gpx:wpt>
            <gpx:trk><gpx:trkseg><gpx:trkpt lat="1" lon="2"><gpx:extensions><x:hr>120</x:hr></gpx:extensions></gpx:trkpt></gpx:trkseg></gpx:trk>
            </gpx:gpx>""")
        assertEquals("Pref", points.single().name)
        assertEquals(20.0, points.single().location.longitude, 0.0)
        assertEquals(1, tracks.single().locations.size)
        assertFalse(tracks.single().locations[0].hasAltitude())
    }

    @Test
    fun geocacheWithLogTrackableAndAttributeIsRead() {
        val (points, _) = parse("""<gpx><wpt lat="49.5" lon="16.25"><name>GC12345</name>
            <groundspeak:cache id="77" available="True" archived="False" xmlns:groundspeak="http://www.groundspeak.com/cache/1/0/1">
            <groundspeak:name>Old Oak</groundspeak:name><groundspeak:type>Multi-cache</groundspeak:type>
            <groundspeak:container>Small</groundspeak:container><groundspeak:difficulty>2.5</groundspeak:difficulty>
            <groundspeak:attributes><groundspeak:attribute id="6" inc="1">Kids</groundspeak:attribute></groundspeak:attributes>
            <groundspeak:short_description html="False">Near a tree</groundspeak:short_description>
            <groundspeak:logs><groundspeak:log id="5"><groundspeak:date>2024-05-01T10:00:00Z</groundspeak:date>
            <groundspeak:type>Found it</groundspeak:type><groundspeak:finder>Bob</groundspeak:finder>
            <groundspeak:text>TFTC</groundspeak:text></groundspeak:log></groundspeak:logs>
            <groundspeak:travelbugs><groundspeak:travelbug id="9" ref="TB1"><groundspeak:name>Bug</groundspeak:name></groundspeak:travelbug></groundspeak:travelbugs>
            </groundspeak:cache></wpt></gpx>""")
        val cache = points.single().gcData!!
        assertEquals(listOf("Old Oak", "GC12345", "Old Oak"), listOf(points.single().name, cache.code, cache.cacheName))
        assertEquals(listOf<Any>(1, 2, 77L), listOf(cache.typeId, cache.container, cache.cacheId))
        assertEquals(2.5f, cache.difficulty, 0f)
        assertEquals("Near a tree", cache.descriptions[0])
        val attribute = cache.cacheAttributes.single() as WaypointAttribute
        assertEquals(6 to true, attribute.id to attribute.isEnabled)
        val log = cache.logs.single() as LogItem
        assertEquals(listOf<Any>(5L, 1714521600000L, 0, "Bob", "TFTC"), listOf(log.getId(), log.getDate(), log.getType(), log.getFinder(), log.getText()))
        assertEquals("Bug", (cache.trackables.single() as TravelBug).getName())
    }

    @Test
    fun escapedCharacterOfADescriptionIsKept() {
        val (points, _) = parse("""<gpx><wpt lat="1" lon="2"><desc>Fish &amp; chips</desc></wpt></gpx>""")
        assertEquals("Fish & chips", points.single().getDescription())
    }

    // points and tracks of [xml] as a file read by the parser
    private fun parse(xml: String): Pair<List<ProfileRecord>, List<TrackRecord>> {
        dir.mkdirs()
        val file = File(dir, "f.gpx").apply { writeText("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n$xml") }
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
