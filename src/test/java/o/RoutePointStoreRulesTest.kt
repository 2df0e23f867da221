package o

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A route point's stored form (`RoutePoint` as the route and its copies write and read it):
 * read back whole, a point without valid coordinates stored without them, and the older
 * versions (0 without icon and comment, 1 without the route type, 2 without the via notice)
 * read with the defaults for what they lack.
 */
@RunWith(RobolectricTestRunner::class)
class RoutePointStoreRulesTest {

    private fun stored(version: Int, body: ByteWriter.() -> Unit): ByteArray {
        val b = ByteWriter().apply(body)
        return ByteWriter().apply {
            writeInt(version)
            writeInt(b.size())
            writeBytes(b.toByteArray())
        }.toByteArray()
    }

    @Test
    fun currentFormReadsBackWhole() {
        val p = RoutePoint(true, TrackPoint(49.5, 16.25))
        p.name = "Brno"
        p.icon = "pin.png"
        p.comment = "lunch"
        p.isVia = true
        p.isViaNotify = false
        p.extraRouteType = 7

        val back = RoutePoint().apply { read(p.getAsBytes()) }

        assertEquals(p.id, back.id)
        assertTrue(back.isActive())
        assertEquals(49.5, back.location.latitude, 1e-9)
        assertEquals(16.25, back.location.longitude, 1e-9)
        assertEquals("Brno", back.name)
        assertEquals("pin.png", back.icon)
        assertEquals("lunch", back.comment)
        assertTrue(back.isVia)
        assertFalse(back.isViaNotify)
        assertEquals(7, back.extraRouteType)
    }

    @Test
    fun pointWithoutValidCoordinatesIsStoredWithoutThem() {
        val p = RoutePoint(false, TrackPoint(Double.NaN, 10.0))
        p.name = "beyond"
        val back = RoutePoint().apply { read(p.getAsBytes()) }
        // the name after the missing point is still in its place
        assertEquals("beyond", back.name)
        assertFalse(back.isActive())
        assertEquals(0.0, back.location.latitude, 0.0)
        assertEquals(0.0, back.location.longitude, 0.0)
    }

    @Test
    fun versionZeroKeepsDefaultIconCommentTypeAndNotice() {
        val bytes = stored(0) {
            writeLong(42L)
            writeBoolean(true)
            writeBoolean(false)
            writeString("old")
            writeBoolean(true)
        }
        val back = RoutePoint().apply { read(bytes) }
        assertEquals(42L, back.id)
        assertEquals("old", back.name)
        assertTrue(back.isVia)
        assertEquals("z-ico02.png", back.icon)
        assertEquals("", back.comment)
        assertEquals(100, back.extraRouteType)
        assertTrue(back.isViaNotify)
    }

    @Test
    fun versionsOneAndTwoReadTheirFieldsOnly() {
        val v1 = stored(1) {
            writeLong(5L); writeBoolean(true); writeBoolean(false)
            writeString("n1"); writeBoolean(false); writeBoolean(false)
            writeString("i1.png"); writeString("c1")
        }
        val p1 = RoutePoint().apply { read(v1) }
        assertEquals("i1.png", p1.icon)
        assertEquals("c1", p1.comment)
        assertEquals(100, p1.extraRouteType)

        val v2 = stored(2) {
            writeLong(6L); writeBoolean(true); writeBoolean(false)
            writeString("n2"); writeBoolean(true); writeBoolean(false)
            writeString("i2.png"); writeString("c2"); writeInt(3)
        }
        val p2 = RoutePoint().apply { read(v2) }
        assertEquals("c2", p2.comment)
        assertEquals(3, p2.extraRouteType)
        assertTrue(p2.isViaNotify)
    }
}
