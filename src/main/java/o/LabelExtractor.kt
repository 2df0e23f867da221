package o

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.view.MotionEvent
import java.util.UUID

object LabelExtractor {

    data class ItemMetaData(val id: Long,
                            val uuid: UUID?,
                            val timeCreated: Long,
                            val timeUpdated: Long)

    /**
     * Migrates existing categories and folder groups to labels in the groups table,
     * unless that table already exists.
     */
    fun migrateIfNoGroups(db: SQLiteDatabase) {
        /**
         * An existing groups table means the migration already ran, so this whole method runs at
         * most once per database.
         */
        if (DbUtils.tableExists(db, "groups")) return

        /**
         * The table is created inside the transaction, so a failed migration leaves no groups
         * table behind and the next call retries from scratch.
         */
        DbUtils.transaction(db) { db ->
            // migrate each category to a label
            db.execSQL(KeyBuilder.KeyType.groupsTable.sql())
            val categoryCursor = db.query("categories",
                null, null, null, null, null, null, null)
            while (categoryCursor.moveToNext()) {
                DbUtils.insert(db, "groups") {
                    // The category keeps its _id, so anything that stored a category id still
                    // matches the new label row.
                    put("_id", categoryCursor.getLong("_id"))
                    put("name", categoryCursor.getString("name"))
                    put("mode", 0)
                    put("icon", categoryCursor.getString("icon"))
                    put("extra_style", categoryCursor.getBlob("extra_style"))
                    // Categories are inserted first, with parent_id still holding the old folder
                    // group id. The folder loop below rewrites it to the new label id.
                    put("parent_id", categoryCursor.getLong("group_id"))
                    put("labels_mode", categoryCursor.getInt("labels_mode",
                        KeyBuilder.Key.defaultLabelsMode()
                    ))
                }
            }
            categoryCursor?.closeQuietly()
            // migrate folder groups
            val folderCursor = db.query("folder_group", null, null,
                null, null, null, null, null)
            while (folderCursor.moveToNext()) {
                val folderCursorId = folderCursor.getLong("_id")
                // The folder label gets a newly generated id, which differs from folderCursorId.
                val labelId: Long = DbUtils.insert(
                    db, "groups") {
                    put("name", folderCursor.getString("name"))
                    put("mode", 1)
                }
                // point labels that belonged to the folder group at the new label
                ContentValues().run {
                    put("parent_id", labelId)
                    // Only the labels of the categories in this folder group are switched, so a
                    // label already pointed at a new folder label whose id equals a later folder
                    // group's old id keeps its folder.
                    db.update(
                        "groups",
                        this,
                        "_id IN (SELECT _id FROM categories WHERE group_id == ?)",
                        arrayOf(folderCursorId.toString())
                    )
                }
            }
            folderCursor?.closeQuietly()
        }
    }

    /**
     * Adds the time_created, time_updated and uuid columns to the groups table when missing.
     */
    fun addGroupColumns(db: SQLiteDatabase) {
        if (!DbUtils.columnExists(db, "groups", "time_created"))
            db.execSQL("ALTER TABLE groups ADD time_created INTEGER;")
        if (!DbUtils.columnExists(db, "groups", "time_updated"))
            db.execSQL("ALTER TABLE groups ADD time_updated INTEGER;")
        if (!DbUtils.columnExists(db, "groups", "uuid"))
            db.execSQL("ALTER TABLE groups ADD uuid BYTE;")
    }

    /**
     * Fills in missing uuids and timestamps, first for the groups table, then for [table].
     *
     * @param db
     * @param table table to validate
     * @param idName id column
     * @param uuidName uuid column
     * @param createdName creation time column
     * @param updatedName update time column
     */
    /** The validator of item and group rows: this object. */
    val validator: LabelExtractor get() = this

    fun validate(db: SQLiteDatabase, table: String, idName: String, uuidName: String, createdName: String,
                 updatedName: String) {
        // The groups table is always validated first, whatever table is passed.
        validateTable(db, "groups", "_id", "uuid",
            "time_created", "time_updated")
        validateTable(db, table, idName, uuidName, createdName, updatedName)
    }

    private fun validateTable(db: SQLiteDatabase, table: String, idName: String, uuidName: String, createdName: String,
                              updatedName: String) {
        // add uuid column
        if (!DbUtils.columnExists(db, table, uuidName))
            db.execSQL("ALTER TABLE ${table} " +
                    "ADD ${uuidName} BYTE;")

        logMessage("validateDbItems($db, $table, $idName, $uuidName, $createdName, $updatedName)")


        // 1. Find invalid items.
        val invalids: MutableList<ItemMetaData> = mutableListOf()
        var cursor: Cursor? = null
        try {
            cursor = DbUtils.query(
                db,
                table,
                arrayOf(idName, uuidName, createdName, updatedName),
                "$uuidName IS NULL OR $createdName IS NULL OR $createdName < 0 OR $updatedName IS NULL OR $updatedName < 0"
            )
            // All rows are collected and the cursor is closed before any update, so no writes
            // happen while the query is still being read.
            while (cursor.moveToNext()) {
                val id: Long = cursor.getLong(0)
                val uuid: UUID? = when (cursor.isNull(1)) {
                    true -> null
                    false -> cursor.readUuid(1)
                }
                // A null time reads as -1, so null and negative values are repaired the same way.
                val timeCreated: Long = cursor.getLong(createdName, -1)
                val timeUpdated: Long = cursor.getLong(updatedName, -1)
                invalids += ItemMetaData(id, uuid, timeCreated, timeUpdated)
            }
        } finally {
            cursor?.closeQuietly()
        }

        // 2. Update items.
        logMessage("validateDbItems(), invalid: ${invalids.size}")
        // When nothing is invalid, no transaction is opened.
        if (invalids.isEmpty()) return
        DbUtils.transaction(db) { transactionDb ->
            for (invalid: ItemMetaData in invalids) {
                var uuid: UUID? = invalid.uuid
                var timeCreated: Long = invalid.timeCreated
                var timeUpdated: Long = invalid.timeUpdated
                // Missing times become -1 when read. If both are missing, both become 0. If one is
                // missing, it copies the other, so created -1 and updated 500 end as 500 and 500.
                when (timeCreated < 0 && timeUpdated < 0) {
                    true -> {
                        timeCreated = 0
                        timeUpdated = 0
                    }
                    false -> when (timeCreated < 0) {
                        true -> timeCreated = timeUpdated
                        false -> when (timeUpdated < 0) {
                            true -> timeUpdated = timeCreated
                            false -> {}
                        }
                    }
                }
                ContentValues().run {
                    // An existing uuid is kept, and only rows without one get a random uuid.
                    if (uuid == null) uuid = UUID.randomUUID()
                    putUuid(uuidName, uuid)
                    put(createdName, timeCreated)
                    put(updatedName, timeUpdated)
                    DbUtils.update(transactionDb, table, this, "$idName == ${invalid.id}")
                }
            }
            logMessage("validateDbItems($db), updated ${invalids.size} items")
        }
    }

    /**
     * Steps of the tracks database (DbSchemaCallback) that move its folders to the groups table.
     */
    object Migrations {

        /** Version 15: categories and folder groups become rows of the groups table. */
        fun upgradeTo15(db: SQLiteDatabase) = migrateIfNoGroups(db)

        /** Version 17: groups and tracks get uuids and times. */
        fun upgradeTo17(db: SQLiteDatabase) {
            addGroupColumns(db)
            validate(db, "tracks", "_id", "uuid", "time_created", "time_updated")
        }
    }

    /**
     * The same steps for the points database (DatabaseMigration).
     */
    object Companion {

        /** Version 8: categories and folder groups become rows of the groups table. */
        fun upgradeToVersion8(db: SQLiteDatabase) = migrateIfNoGroups(db)

        /** Version 10: groups and points get uuids and times. */
        fun upgradeToVersion10(db: SQLiteDatabase) {
            addGroupColumns(db)
            validate(db, "waypoints", "_id", "uuid", "time_created", "time")
        }
    }

    private fun logMessage(msg: String) = DebugLog.write(msg)

    object LabelBuilder {
        @JvmStatic
        fun isStylus(event: MotionEvent, pointerIndex: Int) = event.getToolType(pointerIndex) ==
                MotionEvent.TOOL_TYPE_STYLUS
        @JvmStatic
        fun isMouse(event: MotionEvent, pointerIndex: Int) = event.getToolType(pointerIndex) ==
                MotionEvent.TOOL_TYPE_MOUSE
        @JvmStatic
        fun isUnknown(event: MotionEvent, pointerIndex: Int) = event.getToolType(pointerIndex) ==
                MotionEvent.TOOL_TYPE_UNKNOWN
        @JvmStatic
        fun verticalScroll(event: MotionEvent): Float =
            event.getAxisValue(MotionEvent.AXIS_VSCROLL)
    }
}
