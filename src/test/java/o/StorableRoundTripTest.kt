package o

import org.junit.Assert.assertEquals
import org.junit.Test

/** Stored objects written with the writer are read back equal, and data a newer version appends is skipped. */
class StorableRoundTripTest {

    private fun storeId(region: String, itemId: Long): StoreDataId {
        val body = ByteWriter()
        body.writeString(region)
        body.writeString("usage")
        body.writeString("provider")
        body.writeLong(itemId)
        body.writeInt(99) // field of a newer version
        val w = ByteWriter()
        w.writeInt(1)
        w.writeInt(body.size())
        w.writeBytes(body.toByteArray())
        return StoreDataId().also { it.deserialize(w.toByteArray()) }
    }

    @Test
    fun listIsReadBackEqualAndStreamStaysInStep() {
        val a = storeId("cz", 42L)
        val b = storeId("sk", 7L)
        assertEquals(42L, a.itemId)

        val w = ByteWriter()
        w.writeList(listOf(a, b))
        w.writeString("end")

        val r = ByteReader(w.toByteArray())
        assertEquals(listOf(a, b), r.readList(StoreDataId::class.java))
        assertEquals("end", r.readString())
        assertEquals(0, r.available())
    }

    @Test
    fun locationIsReadBackWithItsFields() {
        val loc = Location2(50.08, 14.42)
        loc.time = 1234L
        loc.altitude = 312.5
        loc.speed = 4.5f
        loc.cadence = 80

        val read = SerializableBase.read(Location2::class.java, ByteReader(loc.getAsBytes()))
        assertEquals(loc.toString(), read.toString())
        assertEquals(4.5f, read.speed, 0f)
        assertEquals(80, read.cadence)
        assertEquals(true, read.hasAltitude())
        assertEquals(false, read.hasAccuracy())
    }
}
