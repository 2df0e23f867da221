package o

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * How a height is read from an HGT file's grid (ElevationCache over HgtFileReader): rows run from
 * the north edge to the south one and columns from west to east, a point between samples gets
 * the height between them, a point by the tile's edge is carried on from the samples inside, and
 * the grid's step comes from the file's size, so a file replaced by one of another size is read
 * with its own grid.
 */
@RunWith(RobolectricTestRunner::class)
class HgtSampleGridRulesTest {

    private lateinit var file: File

    @Before
    fun setUp() {
        HgtFileAreaCache.clear()
        ElevationCache.destroyCache()
        file = HgtFileArea(16, 49).basicFile
        file.parentFile!!.mkdirs()
    }

    @After
    fun tearDown() {
        file.delete()
        HgtFileAreaCache.clear()
        ElevationCache.destroyCache()
    }

    // a side x side grid of N49E016, rows from the north, the sample's height from its row and column
    private fun write(side: Int, height: (Int, Int) -> Int) {
        DataOutputStream(FileOutputStream(file)).use { out ->
            for (row in 0 until side) for (col in 0 until side) out.writeShort(height(row, col))
        }
    }

    private fun heightAt(lat: Double, lon: Double): Double {
        val point = TrackPoint(lat, lon)
        ElevationCache(listOf(point)).processElevations(null)
        return point.elevation
    }

    @Test
    fun rowsRunFromNorthAndColumnsFromWest() {
        // 0.1 degree a step: 100 m more a row to the south, 10 m more a column to the east
        write(11) { row, col -> 100 * row + 10 * col }
        assertEquals(275.0, heightAt(49.75, 16.25), 0.5)
        assertEquals(825.0, heightAt(49.25, 16.75), 0.5)
    }

    @Test
    fun pointByTheEdgeIsCarriedOnFromTheSamplesInside() {
        write(11) { row, col -> 100 * row + 10 * col }
        // 0.2 rows below the north edge, 9.9 columns east of the west edge
        assertEquals(119.0, heightAt(49.98, 16.99), 0.5)
        assertEquals(991.0, heightAt(49.01, 16.01), 0.5)
    }

    @Test
    fun fileReplacedByOneOfAnotherSizeIsReadWithItsGrid() {
        write(11) { row, _ -> 100 * row }
        assertEquals(250.0, heightAt(49.75, 16.5), 0.5)
        // 0.05 degree a step now: the same point is 5 rows down
        write(21) { row, _ -> 100 * row }
        assertEquals(500.0, heightAt(49.75, 16.5), 0.5)
    }
}
