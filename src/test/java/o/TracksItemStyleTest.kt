package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An item is stored in the app's binary form and read back with its style: icon and line style. */
@RunWith(RobolectricTestRunner::class)
class TracksItemStyleTest {

    @Test
    fun itemIsReadBackWithItsLineAndIconStyle() {
        val item = Track("Bridge", TrackPoint(50.0, 14.0))
        val style = GeoDataStyle("bridge")
        style.setIcon("file://icons/bridge.png", 1.5f)
        style.setLineStyle(0xFF00FF00.toInt(), 6.0f)
        // a line not linked with a style is switched off, as the KML import does
        style.lineStyle!!.isEnabled = false
        item.style = style

        val read = SerializableBase.read(Track::class.java, ByteReader(item.getAsBytes()))

        assertEquals("Bridge", read.name)
        assertEquals(50.0, read.trackPoint.latitude, 1e-9)
        val readStyle = read.style!!
        assertEquals("bridge", readStyle.name)
        assertEquals("file://icons/bridge.png", readStyle.iconUrl)
        assertEquals(1.5f, readStyle.iconStyle!!.scaleX, 0f)
        val line = readStyle.lineStyle!!
        assertEquals(0xFF00FF00.toInt(), line.color)
        assertEquals(6.0f, line.width, 0f)
        assertFalse(line.isEnabled)
        assertEquals(style.lineStyle, line)
    }
}
