package o

import app.Group

import android.content.ContentValues

/**
 * Groups of folders of one item type: the rows of mode 1 in the "groups" table of the item
 * database ([ItemStorage]), as the data manager's groups dialog lists and edits them. Each write
 * is kept at once.
 */
class FolderGroupStore(private val storage: ItemStorage<*>) {

    /**
     * Groups ordered by name as list rows (ID, name); with [withCounts] a row's subtitle is the
     * number of folders in the group.
     */
    fun getGroups(withCounts: Boolean): List<SpinnerItem> {
        val folders = if (withCounts) storage.getFolders(true) else emptyList()
        return storage.getFolders(false).map { group ->
            group.createEvent().also { row ->
                if (withCounts) {
                    row.subtitle = folders.count { it.parentId == group.id }.toString()
                }
            }
        }
    }

    /** Group with the ID, null when there is none. */
    fun getGroup(id: Long): Group? = storage.getFolder(id)?.takeIf { it.mode == 1 }

    /** Stores a new group; returns its ID, or -1 if the insert failed. */
    fun insertGroup(group: Group): Long {
        val id = storage.insertFolder(group)
        if (id >= 0) DbTransaction.commit() else DbTransaction.rollback()
        return id
    }

    /** Writes the group's values over its row; true if it was updated. */
    fun updateGroup(group: Group): Boolean {
        val updated = storage.updateFolder(group)
        if (updated) DbTransaction.commit() else DbTransaction.rollback()
        return updated
    }

    /** Removes the group; its folders stay, in no group. True if the group was removed. */
    fun deleteGroup(id: Long): Boolean {
        val db = storage.openDatabase()
        val args = arrayOf(id.toString())
        db.beginTransaction()
        try {
            db.update("groups", ContentValues().apply { put("parent_id", -1L) }, "parent_id = ?", args)
            val deleted = db.delete("groups", "_id = ? AND mode = 1", args) > 0
            db.setTransactionSuccessful()
            return deleted
        } finally {
            db.endTransaction()
        }
    }
}
