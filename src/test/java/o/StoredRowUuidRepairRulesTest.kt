package o

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The database helpers the points and tracks upgrades rest on (DatabaseExtensions, through
 * LabelExtractor.validate of the tracks upgrade to version 17): a missing uuid column is added,
 * rows without uuid get one stored as 16 big-endian bytes, a kept uuid reads back the same,
 * missing or negative times are repaired from each other or set to 0, valid rows stay as they
 * are, and a transaction whose work fails leaves nothing behind.
 */
@RunWith(RobolectricTestRunner::class)
class StoredRowUuidRepairRulesTest {

    private lateinit var db: SQLiteDatabase

    @Before
    fun setUp() {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY, name TEXT, uuid BLOB, time_created INTEGER, time_updated INTEGER)")
        db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY, name TEXT, time_created INTEGER, time_updated INTEGER)")
    }

    @After
    fun tearDown() {
        db.close()
    }

    private fun track(id: Long, created: Long?, updated: Long?) {
        db.insert("tracks", null, ContentValues().apply {
            put("_id", id)
            put("name", "t$id")
            if (created == null) putNull("time_created") else put("time_created", created)
            if (updated == null) putNull("time_updated") else put("time_updated", updated)
        })
    }

    private fun times(id: Long): Pair<Long, Long> =
        db.rawQuery("SELECT time_created, time_updated FROM tracks WHERE _id = ?", arrayOf(id.toString())).use {
            it.moveToFirst()
            Pair(it.getLong(0), it.getLong(1))
        }

    private fun uuidBytes(table: String, id: Long): ByteArray? =
        db.rawQuery("SELECT uuid FROM $table WHERE _id = ?", arrayOf(id.toString())).use {
            it.moveToFirst()
            if (it.isNull(0)) null else it.getBlob(0)
        }

    private fun validateTracks() =
        LabelExtractor.validate(db, "tracks", "_id", "uuid", "time_created", "time_updated")

    @Test
    fun missingTimesAreRepairedFromEachOther() {
        track(1, null, null)
        track(2, null, 500)
        track(3, 300, -5)
        track(4, 100, 200)
        validateTracks()
        assertEquals(Pair(0L, 0L), times(1))
        assertEquals(Pair(500L, 500L), times(2))
        assertEquals(Pair(300L, 300L), times(3))
        assertEquals(Pair(100L, 200L), times(4))
    }

    @Test
    fun theUuidColumnIsAddedAndEachRowGetsItsOwnUuid() {
        assertFalse(db.columnExists("tracks", "uuid"))
        track(1, null, null)
        track(2, 10, 20)
        validateTracks()
        assertTrue(db.columnExists("tracks", "uuid"))
        val a = uuidBytes("tracks", 1)
        val b = uuidBytes("tracks", 2)
        assertNotNull(a)
        assertNotNull(b)
        assertEquals(16, a!!.size)
        assertEquals(16, b!!.size)
        assertFalse(a.contentEquals(b))
        // a valid row is not rewritten, so it keeps its times
        assertEquals(Pair(10L, 20L), times(2))
    }

    @Test
    fun aKeptUuidIsStoredMostSignificantByteFirstAndReadsBack() {
        val uuid = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff")
        db.insert("groups", null, ContentValues().apply {
            put("_id", 7L)
            put("name", "g")
            putUuid("uuid", uuid)
            putNull("time_created")
            put("time_updated", 42L)
        })
        validateTracks()
        // RFC 4122 byte order: the uuid's hex digits in their written order
        val expected = ByteArray(16) { (it * 0x11).toByte() }
        assertArrayEquals(expected, uuidBytes("groups", 7))
        db.rawQuery("SELECT uuid, time_created FROM groups WHERE _id = 7", null).use {
            it.moveToFirst()
            assertEquals(uuid, it.getUuid("uuid"))
            assertEquals(42L, it.getLong("time_created", -1))
        }
    }

    @Test
    fun aStoredUuidOfOtherLengthIsRefused() {
        try {
            ByteArray(15).toUuid()
            throw AssertionError("15 bytes taken as a uuid")
        } catch (e: IllegalArgumentException) {
            // expected
        }
    }

    @Test
    fun failedWorkInATransactionLeavesNothing() {
        try {
            db.transaction {
                it.execSQL("INSERT INTO tracks (_id, name) VALUES (9, 'x')")
                throw IllegalStateException("fails")
            }
        } catch (e: IllegalStateException) {
            // expected
        }
        db.rawQuery("SELECT COUNT(*) FROM tracks", null).use {
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }
        val n = db.transaction { it.execSQL("INSERT INTO tracks (_id, name) VALUES (9, 'x')"); 1 }
        assertEquals(1, n)
        assertTrue(db.tableExists("tracks"))
        assertFalse(db.tableExists("waypoints"))
    }
}
