package o

import app.Group

import android.database.sqlite.SQLiteDatabase
import app.DatabaseFile

/**
 * Folders of one kind of item (points or tracks), kept in the "groups" table of the item
 * database. Writes are left open in a [DbTransaction] for the caller to commit or roll back.
 *
 * @param T type of items in the folders
 */
open class ItemStorage<T>(private val dbFile: DatabaseFile, val type: Int) {

    protected val database: SQLiteDatabase
        get() = dbFile.getDb(true) ?: throw IllegalStateException("database not available: " + dbFile.path)

    /** The item database itself, for readers of its other tables. */
    fun openDatabase(): SQLiteDatabase = database

    /**
     * Folder with the given ID, or null when there is none.
     */
    fun getFolder(id: Long): Group? {
        database.query("groups", null, "_id = ?", arrayOf(id.toString())).use { c ->
            return if (c.moveToFirst()) Group.fromCursor(c) else null
        }
    }

    /**
     * Folders ordered by name.
     *
     * @param itemFolders `true` for the folders that hold items, `false` for the groups of folders
     */
    fun getFolders(itemFolders: Boolean): List<Group> {
        val list = ArrayList<Group>()
        database.query("groups", null, "mode = ?", arrayOf(if (itemFolders) "0" else "1"),
            orderBy = "name COLLATE NOCASE").use { c ->
            while (c.moveToNext()) {
                list.add(Group.fromCursor(c))
            }
        }
        return list
    }

    /**
     * Inserts a folder in a new transaction.
     *
     * @return ID of the new folder, or -1 if the insert failed
     */
    fun insertFolder(folder: Group): Long {
        val db = database
        DbTransaction.begin(db)
        val id = db.insert("groups", null, folder.toContentValues())
        if (id >= 0) {
            folder.id = id
        }
        return id
    }

    /**
     * Writes the folder's values over the row of its ID in a new transaction.
     *
     * @return `true` if a row was updated
     */
    fun updateFolder(folder: Group): Boolean {
        val db = database
        DbTransaction.begin(db)
        folder.timeUpdated = System.currentTimeMillis()
        return db.update("groups", folder.toContentValues(), "_id = ?",
            arrayOf(folder.id.toString())) > 0
    }
}
