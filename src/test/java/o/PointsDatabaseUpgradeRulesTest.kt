package o

import android.database.sqlite.SQLiteDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The schema steps of the points database (DatabaseMigration, as FolderRegistry opens
 * waypoints.db): a new file gets every column of version 12, an old one is moved forward step by
 * step with its categories and folder groups turned into labels under the right folder, rows
 * without uuid or times are repaired, and only databases older than version 9 ask for the item
 * upgrade.
 */
@RunWith(RobolectricTestRunner::class)
class PointsDatabaseUpgradeRulesTest {

    private val file = File(RuntimeEnvironment.getApplication().cacheDir, "points_upgrade_rules.db")
    private val opened = mutableListOf<SQLiteDatabase>()

    @After
    fun tearDown() {
        opened.forEach { if (it.isOpen) it.close() }
        SQLiteDatabase.deleteDatabase(file)
    }

    private fun open(settings: DriverConfig.Settings = DriverConfig.Settings()): SQLiteDatabase =
        DatabaseMigration(settings, file.absolutePath).getDb()!!.also { opened += it }

    private fun columns(db: SQLiteDatabase, table: String): Set<String> =
        db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            buildSet { while (c.moveToNext()) add(c.getString(c.getColumnIndexOrThrow("name"))) }
        }

    /** A points database as version 7 left it. */
    private fun writeVersion7(fill: SQLiteDatabase.() -> Unit) {
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT," +
                    " icon TEXT, extra_style BYTE, group_id INTEGER, labels_mode INTEGER);")
            db.execSQL("CREATE TABLE folder_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);")
            db.execSQL("CREATE TABLE waypoints (_id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER," +
                    " track_id INTEGER, rw_mode TEXT, name TEXT, name_testing TEXT, extra_data BYTE," +
                    " extra_icon TEXT, extra_style BYTE, extra_gc_simple BYTE, extra_gc BYTE," +
                    " longitude INTEGER, latitude INTEGER, time_created INTEGER, time INTEGER," +
                    " elevation FLOAT, speed FLOAT, bearing FLOAT, accuracy FLOAT);")
            db.fill()
            db.version = 7
        }
    }

    @Test
    fun newFileGetsEveryColumnOfVersion12() {
        val db = open()
        assertEquals(12, db.version)
        assertTrue(columns(db, "categories").containsAll(listOf("group_id", "labels_mode", "extra_style")))
        assertTrue(columns(db, "waypoints").containsAll(listOf("privacy", "uuid", "rw_mode", "time_created")))
        assertTrue(columns(db, "groups").containsAll(listOf("uuid", "time_created", "time_updated")))
        assertTrue(columns(db, "items_deleted").contains("uuid"))
    }

    @Test
    fun categoriesBecomeLabelsUnderTheirFolders() {
        // more folder groups than categories: the new folder labels get ids 3, 4 and 5, and
        // 3 is also the old id of the folder "Local"
        writeVersion7 {
            execSQL("INSERT INTO folder_group (_id, name) VALUES (1, 'Europe'), (2, 'Empty'), (3, 'Local')")
            execSQL("INSERT INTO categories (_id, name, icon, group_id, labels_mode) VALUES" +
                    " (1, 'Trips', 'a.png', 1, 2), (2, 'Home', 'b.png', 3, 1)")
        }
        val db = open()
        fun labelId(name: String, mode: Int): Long = db.rawQuery(
            "SELECT _id FROM groups WHERE name = ? AND mode = ?", arrayOf(name, "$mode")).use {
            assertTrue("label $name", it.moveToFirst()); it.getLong(0)
        }
        fun parentOf(id: Long): Long = db.rawQuery(
            "SELECT parent_id FROM groups WHERE _id = ?", arrayOf("$id")).use { it.moveToFirst(); it.getLong(0) }
        // the categories keep their ids
        assertEquals(1L, labelId("Trips", 0))
        assertEquals(2L, labelId("Home", 0))
        assertEquals(labelId("Europe", 1), parentOf(1))
        assertEquals(labelId("Local", 1), parentOf(2))
        assertNotEquals(labelId("Europe", 1), labelId("Local", 1))
    }

    @Test
    fun pointsWithoutUuidOrTimesAreRepaired() {
        writeVersion7 {
            execSQL("INSERT INTO waypoints (_id, name, time_created, time) VALUES" +
                    " (1, 'a', NULL, 500), (2, 'b', NULL, NULL), (3, 'c', 700, NULL)")
        }
        val db = open()
        val rows = db.rawQuery("SELECT _id, uuid, time_created, time FROM waypoints ORDER BY _id", null).use { c ->
            buildList { while (c.moveToNext()) add(Triple(c.getBlob(1), c.getLong(2), c.getLong(3))) }
        }
        // one time missing: it copies the other; both missing: both 0
        assertEquals(500L to 500L, rows[0].second to rows[0].third)
        assertEquals(0L to 0L, rows[1].second to rows[1].third)
        assertEquals(700L to 700L, rows[2].second to rows[2].third)
        rows.forEach { assertEquals(16, it.first.size) }
        assertEquals(3, rows.map { it.first.toUuid() }.toSet().size)
    }

    @Test
    fun onlyDatabasesBeforeVersion9AskForItemUpgrade() {
        writeVersion7 { }
        val old = DriverConfig.Settings()
        open(old).close()
        assertTrue(old.requiresUpgrade)
        // the same file stamped 11: only the step to 12 runs, again over columns already there
        SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READWRITE).use { it.version = 11 }
        val newer = DriverConfig.Settings()
        val db = open(newer)
        assertFalse(newer.requiresUpgrade)
        assertEquals(12, db.version)
    }
}
