package o

import app.Group

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * A track folder (and a point folder) added through the folder storage is kept in the tracks database once the
 * transaction is committed, reads back with its name, icon, labels mode and style, and an edit
 * of it is stored too; an insert that is rolled back leaves no folder.
 */
@RunWith(RobolectricTestRunner::class)
class DataFolderStorageTest {

    @Test
    fun trackFolderIsStoredEditedAndReadBack() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val storage = FolderRegistry.getInstance(2)

        val id = storage.insertFolder(Group {
            it.name = "Hikes"
            it.icon = "hike.png"
            it.labelsMode = 1
            it.extraStyle = byteArrayOf(1, 2, 3)
        })
        assertTrue(id >= 0)
        DbTransaction.commit()

        val read = storage.getFolder(id)
        assertNotNull(read)
        assertEquals("Hikes", read!!.name)
        assertEquals("hike.png", read.icon)
        assertEquals(1, read.labelsMode)
        assertEquals(-1L, read.parentId)
        assertEquals(listOf<Byte>(1, 2, 3), read.extraStyle!!.toList())

        read.name = "Mountain hikes"
        read.labelsMode = 2
        assertTrue(storage.updateFolder(read))
        DbTransaction.commit()
        assertEquals("Mountain hikes", storage.getFolder(id)!!.name)
        assertEquals(2, storage.getFolder(id)!!.labelsMode)
        assertEquals(listOf(id), storage.getFolders(true).map { it.id })

        val dropped = storage.insertFolder(Group { it.name = "Dropped" })
        DbTransaction.rollback()
        assertNull(storage.getFolder(dropped))

        // the points database keeps its folders the same way
        val points = FolderRegistry.getInstance(1)
        val pointsId = points.insertFolder(Group { it.name = "Cafes" })
        DbTransaction.commit()
        assertEquals("Cafes", points.getFolder(pointsId)!!.name)
    }

    @Test
    fun folderIsAddedToAPointsDatabaseOfAnEarlierRun() {
        AppContext.init(RuntimeEnvironment.getApplication())
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "points_earlier_run.db")
        // the file as an earlier run of the app left it
        DatabaseMigration(DriverConfig.Settings(), file.absolutePath).getDb()!!.close()

        val storage = ItemStorage<Any>(DatabaseMigration(DriverConfig.Settings(), file.absolutePath), FolderRegistry.TYPE_POINTS)
        val id = storage.insertFolder(Group { it.name = "Cafes" })
        assertTrue(id >= 0)
        DbTransaction.commit()
        assertEquals("Cafes", storage.getFolder(id)!!.name)
    }
}
