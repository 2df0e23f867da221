package o

import o.AppInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The rules of the recently used locations (RecentlyUsedLocations, the list the recent places
 * and the location picker keep): a place without a name, of an unknown source or without coordinates
 * is not kept, the same name at the same spot replaces the older entry while the same
 * name elsewhere is a place of its own, the list is cut from its oldest end, and a broken list
 * file is read as an empty list.
 */
@RunWith(RobolectricTestRunner::class)
class RecentPlacesRulesTest {

    private val app = RuntimeEnvironment.getApplication()

    private val file get() = File(AppInfo.rootDir, "data/config/get_location_recently_used.lb")

    @Before
    fun setUp() {
        File(AppInfo.ensureRootDir(app), "data/config").mkdirs()
    }

    @After
    fun tearDown() {
        RecentlyUsedLocations().clear()
        file.delete()
    }

    private fun place(name: String, lat: Double, lon: Double) = ProfileRecord(name, TrackPoint(lat, lon))

    private fun names(store: RecentlyUsedLocations) = store.export().map { (it.data as RecentLocationItem).track!!.name() }

    @Test
    fun placesThatFailTheChecksAreNotKept() {
        val store = RecentlyUsedLocations()
        store.add(10101, place("", 50.0, 14.0))
        store.add(10101, place("   ", 50.0, 14.0))
        store.add(99999, place("Unknown source", 50.0, 14.0))
        store.add(10101, place("No coordinates", Double.NaN, 14.0))
        store.add(10101, null)
        store.add(10101, place("Kept", 50.0, 14.0))
        assertEquals(listOf("Kept"), names(store))
    }

    @Test
    fun sameNameAtSameSpotReplacesOlderEntry() {
        val store = RecentlyUsedLocations()
        store.add(10101, place("Summit", 50.0, 14.0))
        store.add(10102, place("Summit", 50.0, 14.0))
        store.add(10101, place("Summit", 50.01, 14.0))
        val rows = store.export()
        assertEquals(listOf("Summit", "Summit"), rows.map { (it.data as RecentLocationItem).track!!.name() })
        val types = rows.map { (it.data as RecentLocationItem).type }.toSet()
        // the first entry at 50.0 was replaced by the second (source 10102)
        assertEquals(setOf(10101, 10102), types)
        assertFalse(rows.any { (it.data as RecentLocationItem).type == 10101 &&
            (it.data as RecentLocationItem).track!!.location().lat == 50.0 })
    }

    @Test
    fun listIsCutFromItsOldestEnd() {
        val store = RecentlyUsedLocations()
        for (i in 0 until 30) {
            store.add(10101, place("Place $i", 50.0 + i * 0.01, 14.0))
            Thread.sleep(2)
        }
        store.save()
        val names = names(RecentlyUsedLocations())
        assertTrue("cut: ${names.size}", names.size in 10..21)
        // newest first, the oldest ones gone
        assertEquals("Place 29", names.first())
        assertEquals((29 downTo 30 - names.size).map { "Place $it" }, names)
        assertFalse(names.contains("Place 0"))
    }

    @Test
    fun brokenListFileIsReadAsEmpty() {
        val store = RecentlyUsedLocations()
        store.add(10101, place("Summit", 50.0, 14.0))
        store.save()
        assertEquals(listOf("Summit"), names(RecentlyUsedLocations()))
        // the stored list cut short
        val bytes = file.readBytes()
        file.writeBytes(bytes.copyOf(bytes.size / 2))
        assertTrue(RecentlyUsedLocations().export().isEmpty())
    }
}
