package o

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The coordinate systems offered by the coordinates editor and the settings' system choice
 * (`CoordinateProjections.getProjectionList`): the world-wide systems first, the others by region
 * and then by name, one header a region; the latitude/longitude forms head the list, as the four
 * degree forms for the editor (false) or as the one localised entry for the settings (true).
 */
@RunWith(RobolectricTestRunner::class)
class CoordinateSystemListRulesTest {

    /** Rows as "#region" for a header, else the system's code. */
    private fun rows(flag: Boolean): List<String> =
        CoordinateProjections.getProjectionList(flag).map { if (it.isHeader) "#" + it.title else it.id.toString() }

    @Test
    fun editorListHeadsWorldWithTheFourDegreeForms() {
        val rows = rows(false)
        assertEquals(listOf("#World", "500", "501", "502", "503"), rows.subList(0, 5))
        assertEquals(-1, rows.indexOf("0"))
    }

    @Test
    fun settingsListHeadsWorldWithTheOneDegreeEntry() {
        val rows = rows(true)
        assertEquals(listOf("#World", "0"), rows.subList(0, 2))
        listOf("500", "501", "502", "503").forEach { assertEquals(it, -1, rows.indexOf(it)) }
    }

    @Test
    fun regionsFollowTheWorldInOrderWithOneHeaderEach() {
        val rows = rows(true)
        // world-wide systems by name: MGRS, Maidenhead, Open Location Code, UTM (localised name)
        val headers = rows.filter { it.startsWith("#") }
        assertEquals(listOf("#World", "#Ireland", "#South Korea", "#Switzerland", "#United Kingdom"), headers)
        assertEquals(listOf("#Ireland", "5", "#South Korea", "8", "#Switzerland", "3", "#United Kingdom", "4"),
            rows.subList(rows.indexOf("#Ireland"), rows.size))
        val world = rows.subList(1, rows.indexOf("#Ireland"))
        assertEquals(setOf("0", "1", "2", "6", "7"), world.toSet())
        assertEquals("2", world[1])
    }
}
