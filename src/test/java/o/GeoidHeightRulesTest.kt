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
 * Geoid heights read from the EGM96 15' grid file (`GeoidModel.getHeight`, which the altitude
 * correction turns into the offset of a GPS height): the WW15MGH.DAC layout of 721 rows of 1440
 * signed big-endian centimetre values, rows from 90° N southwards and columns from 0° eastwards,
 * western longitudes taken from 360°, the column after 359.75° being 0°, and a point between
 * samples interpolated on both axes.
 */
@RunWith(RobolectricTestRunner::class)
class GeoidHeightRulesTest {

    private lateinit var file: File
    private lateinit var model: GeoidModel

    /** Row and column of each value in the file, with its height in metres. */
    private val samples = mapOf(
        // 50° N (row 160), 14° E (column 56) and its neighbours
        Pair(160, 56) to 45.67, Pair(160, 57) to 46.67,
        Pair(161, 56) to 44.67, Pair(161, 57) to 48.67,
        // 10° W is 350° E: column 1400, at 0° (row 360)
        Pair(360, 1400) to -29.5, Pair(360, 1399) to 7.0, Pair(360, 1401) to 9.0,
        // 45° S (row 540) at 359.75° (column 1439) and at 0° (column 0)
        Pair(540, 1439) to 12.0, Pair(540, 0) to 20.0,
        Pair(541, 1439) to 12.0, Pair(541, 0) to 20.0,
    )

    @Before
    fun writeGrid() {
        file = File.createTempFile("WW15MGH", ".DAC")
        val values = ShortArray(721 * 1440)
        samples.forEach { (cell, metres) -> values[cell.first * 1440 + cell.second] = Math.round(metres * 100).toInt().toShort() }
        DataOutputStream(FileOutputStream(file).buffered()).use { out -> values.forEach { out.writeShort(it.toInt()) } }
        model = GeoidModel(file)
    }

    @After
    fun removeGrid() {
        model.close()
        file.delete()
    }

    @Test
    fun samplesAreReadFromNorthRowsAndEastColumns() {
        assertEquals(45.67, model.getHeight(14.0, 50.0), 1e-9)
        assertEquals(46.67, model.getHeight(14.25, 50.0), 1e-9)
        assertEquals(44.67, model.getHeight(14.0, 49.75), 1e-9)
        // a negative height stays negative
        assertEquals(-29.5, model.getHeight(350.0, 0.0), 1e-9)
    }

    @Test
    fun westernLongitudeCountsFrom360() {
        assertEquals(-29.5, model.getHeight(-10.0, 0.0), 1e-9)
        // a quarter of a cell west and east of it
        assertEquals(0.75 * -29.5 + 0.25 * 7.0, model.getHeight(-10.0625, 0.0), 1e-9)
        assertEquals(0.75 * -29.5 + 0.25 * 9.0, model.getHeight(-9.9375, 0.0), 1e-9)
    }

    @Test
    fun pointBetweenSamplesIsInterpolatedOnBothAxes() {
        // the middle of the cell is the mean of its four corners
        assertEquals((45.67 + 46.67 + 44.67 + 48.67) / 4, model.getHeight(14.125, 49.875), 1e-9)
        // a quarter east and three quarters south: weights by distance on each axis
        val top = 0.75 * 45.67 + 0.25 * 46.67
        val bottom = 0.75 * 44.67 + 0.25 * 48.67
        assertEquals(0.25 * top + 0.75 * bottom, model.getHeight(14.0625, 49.8125), 1e-9)
    }

    @Test
    fun lastColumnIsFollowedByTheFirst() {
        // halfway between 359.75° E and 0°, at 45° S
        assertEquals(16.0, model.getHeight(359.875, -45.0), 1e-9)
        assertEquals(16.0, model.getHeight(-0.125, -45.0), 1e-9)
    }
}
