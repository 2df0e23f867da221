/*
 * Wraps one opened SQLite database that holds a "groups" table and an items table whose names and
 * columns subclasses supply. It offers group create, read, update and delete, item operations that
 * hand the row work to abstract hooks, and change events posted on the EventBus. The constructor
 * opens the database and throws if it cannot. start() must run next to build the ItemCounter and
 * CountIndex and to repair group data, and close() releases them. Group and item deletions can
 * write a tombstone to items_deleted (type 1 for groups, 2 for items), and currentGroupId marks
 * one group that listings and item deletions treat specially.
 */
package o

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Bitmap
import java.util.Hashtable
import java.util.UUID
import app.Logger4
import org.greenrobot.eventbus.EventBus

abstract class Instance<T : RecordBase> protected constructor(
    private val dbLocation: DbLocation, val sourceId: Int,
    val textId: String,
    val useCache: Boolean
) {

    /**
     * Passed to the abstract loadFolder; no code here reads it.
     */
    enum class LoadMode { APP_START, RELOAD, LOAD_ALL, ONLY_FILTER }

    /**
     * When true, validateData also repairs groups whose labels_mode is NULL; it is read only
     * during start(), so it must be set before then.
     */
    protected var fixLabels = false
    val database: SQLiteDatabase
    /**
     * With the default -1, isCurrentGroup also matches the -1 that parentIdOf returns for a
     * missing row or a root parent.
     */
    var currentGroupId: Long = -1
    private val countCache = Hashtable<Long, Int>()
    /**
     * Both counters are assigned only in start(); reading them earlier, including through close(),
     * throws UninitializedPropertyAccessException.
     */
    lateinit var itemCounter: ItemCounter
    lateinit var countIndex: CountIndex
    /**
     * A single flag rather than a nesting depth, so any endTransaction call clears it.
     */
    private var inTransaction = false
    private var ready = true

    init {
        val sqlDb = dbLocation.open()
        // A null or already closed connection is reported with the file path and storage root,
        // then the constructor throws, so no instance exists without an open database.
        if (sqlDb == null || !sqlDb.isOpen) {
            Logger3.logger.errors()
                .report(SQLiteException("Problem with db file")) {
                    it.put("dbPath", dbLocation.path())
                    it.put("root", AppStorage.current().rootDir()?.absolutePath ?: "")
                }
            throw SQLiteException("Problem with opening database file: " + dbLocation.path())
        }
        this.database = sqlDb
    }

    fun isCurrentGroup(id: Long) = id == currentGroupId

    /**
     * onOpen() runs before the counters exist and onOpen(shared) after them and after validation,
     * so only the second hook can use itemCounter and countIndex.
     */
    fun start() {
        onOpen()

        val counter = ItemCounter(this)
        counter.setup()
        itemCounter = counter
        val index = CountIndex(this)
        index.setup()
        countIndex = index
        validateData()
        onOpen(dbLocation.isShared)
        // Only shared databases are registered with the change tracker.
        if (dbLocation.isShared) {
            AppContext.changes().register(this)
        }
    }

    /**
     * First hands the table and column names to the label validator, then checks each data group's
     * parent, including the current group.
     */
    private fun validateData() {
        val folderExtractor = LabelExtractor.validator
        folderExtractor.validate(
            database,
            itemsTable(),
            idColumn(),
            uuidColumn(),
            groupsTable(),
            modifiedColumn()
        )
        // parents already confirmed as valid
        val updated = arrayListOf<Long>()
        getGroupsWithData(includeCurrent = true).forEach {
            if (it.parentId != -1L) {
                if (!updated.contains(it.parentId)) {
                    val parent = getGroup(it.parentId)
                    // A parent that is missing or is the current group is cut off: the group
                    // becomes a root and is saved, which also updates its timestamp and posts an
                    // UPDATE event. An invalid parent is never added to updated, so every child of
                    // it is checked and fixed.
                    if (parent != null && !isCurrentGroup(parent.id)) {
                        if (!updated.contains(it.parentId)) {
                            updated.add(it.parentId)
                        }
                    } else {
                        Logger4.w("validateData(), invalid group data, fixed parent")
                        it.parentId = -1
                        updateGroup(it)
                    }
                }
            }
            if (fixLabels) {
                validateGroupLabelsMode(it)
            }
        }
    }

    /**
     * Checks the stored column for SQL NULL instead of the Key's field; a NULL is replaced with
     * the default mode and the group is saved.
     */
    private fun validateGroupLabelsMode(group: KeyBuilder.Key) {
        val c = DbUtil.query(
            database, "groups", arrayOf("labels_mode"),
            "_id == " + group.id
        )
        if (c.moveToFirst()) {
            if (c.isNull(0)) {
                group.labelsMode = KeyBuilder.Key.defaultLabelsMode()
                Logger4.w("validateGroupLabelsMode(), fix incorrect label mode for " + group.name)
                updateGroup(group)
            }
        }
        CursorUtils.close(c)
    }

    protected open fun onOpen() {

    }

    protected open fun onOpen(shared: Boolean) {}

    /**
     * The database is closed before the counters are released.
     */
    fun close() {
        Logger4.d("DbFoldered", "closePrivate(), textId: $textId")
        database.close()
        releaseCounters()
    }

    open fun releaseCounters() {
        itemCounter.close()
        countIndex.close()
    }

    /**
     * For textId "notes" and group 7 this gives "notes_7", the key removeAllVisibles drops from
     * the app cache.
     */
    fun cacheKey(groupId: Long) = "${textId}_$groupId"

    abstract fun unloadFolder(
        id: Long, except: Array<Long> = arrayOf(),
        folderExtractor: GroupExtractor
    ): Boolean

    /**
     * Returns the first row with that _id or null; the finally block closes the cursor even when
     * returning from inside the try.
     */
    fun getGroup(id: Long): KeyBuilder.Key? {
        var c: Cursor? = null
        try {
            c = DbUtil.query(
                database, "groups",
                selection = "_id = $id"
            )
            if (c.moveToNext()) {
                return KeyBuilder.Key.fromCursor(c)
            }
        } finally {
            if (c != null) CursorUtils.close(c)
        }
        return null
    }

    /**
     * Returns the new row id, or -1 if the insert fails or throws; the exception is logged and no
     * event is posted.
     */
    fun createGroup(key: KeyBuilder.Key, notify: Boolean = true): Long {
        var id: Long = -1
        try {
            id = DbUtil.insert(
                database, "groups",
                key.toContentValues()
            )
            if (id >= 0 && notify) {
                EventBus.getDefault().post(ChangeRecord.GroupChange(ChangeRecord.Action.CREATE, sourceId, id))
            }
        } catch (e: Exception) {
            Logger4.e(e, "createGroup($key)")
            id = -1
        }
        return id
    }

    fun hasGroup(id: Long) = getGroup(id) != null

    /**
     * Dock groups have mode 1 and data groups mode 0.
     */
    fun getGroupsDock(except: LongArray? = null): List<KeyBuilder.Key> {
        return getGroups("mode = 1", except)
    }

    fun getGroupsWithData(except: LongArray? = null, includeCurrent: Boolean = false)
            : List<KeyBuilder.Key> {
        return getGroups("mode = 0", except, includeCurrent)
    }

    fun getDataGroups(except: LongArray?) = getGroupsWithData(except)

    /**
     * Root data groups are those with parent_id -1 and mode 0.
     */
    fun getRootGroups(except: LongArray?): List<KeyBuilder.Key> {
        return getGroups(
            "parent_id = -1 AND mode = 0", except
        )
    }

    /**
     * Children of any mode; because includeCurrent is false, the current group is left out.
     */
    fun getChildGroups(groupId: Long): List<KeyBuilder.Key> {
        return getGroups("parent_id = $groupId")
    }

    /**
     * selector is a raw SQL WHERE clause built by the callers. The current group and ids in except
     * are filtered out in Kotlin after the query, and the result is sorted by name; no match gives
     * an empty list.
     */
    fun getGroups(
        selector: String, except: LongArray? = null,
        includeCurrent: Boolean = false
    ): List<KeyBuilder.Key> {
        val list = arrayListOf<KeyBuilder.Key>()
        var c: Cursor? = null
        try {
            c = DbUtil.query(
                database, "groups",
                selection = selector
            )
            while (c.moveToNext()) {
                val key = KeyBuilder.Key.fromCursor(c)
                if (!includeCurrent && isCurrentGroup(key.id)) {
                    continue
                }
                if (except != null && except.contains(key.id)) {
                    continue
                }
                list.add(key)
            }
        } finally {
            if (c != null) CursorUtils.close(c)
        }
        return KeySorter.sortBy(list) { it.name }
    }

    /**
     * Root data groups come first. Then, for each dock that has children, a header row with the
     * dock's name is followed by those children, each with the dock name as subtitle. Docks
     * without children are omitted, and except filters roots and docks but not children.
     */
    fun getGroupsWithDocksFlat(except: LongArray? = null): List<ListRow> {
        val rows = arrayListOf<ListRow>()
        for (g in getRootGroups(except)) {
            rows += g.createItem(this)
        }
        getGroupsDock(except).forEach { group ->
            val children = getChildGroups(group.id)
            if (children.isNotEmpty()) {
                rows += ListRow.header(group.name)
                children.forEach { child ->
                    rows += child.createItem(this, false, true).apply { subtitle = group.name }
                }
            }
        }
        return rows
    }

    /**
     * One row per dock; with showChild the subtitle lists child names joined by ", " (children A
     * and B give "A, B"), and a dock with no children gets an empty subtitle.
     */
    fun getDockRows(showChild: Boolean): List<ListRow> {
        return getGroupsDock().map { group ->
            group.createEvent().apply {
                if (showChild) {
                    val buffer = StringBuilder()
                    getChildGroups(group.id).forEach {
                        if (buffer.isNotEmpty()) buffer.append(", ")
                        buffer.append(it.name)
                    }
                    subtitle = buffer
                }
            }
        }
    }

    fun updateGroup(
        group: KeyBuilder.Key, time: Long =
            AppContext.now(), notify: Boolean = true
    ): Boolean {
        var updated = false
        try {
            // Sets timeUpdated on the caller's object before the write, so the object changes even
            // if the update fails.
            group.timeUpdated = time
            // Succeeds only when exactly one row was changed; exceptions are logged and give
            // false.
            updated = DbUtil.update(
                database, "groups", group.toContentValues(),
                "_id = " + group.id
            ) == 1
            if (updated && notify) {
                EventBus.getDefault().post(
                    ChangeRecord.GroupChange(
                        ChangeRecord.Action.UPDATE, sourceId,
                        group.id
                    )
                )
            }
        } catch (e: Exception) {
            Logger4.e(e, "updateGroup($group)")
        }
        return updated
    }

    /**
     * Runs inside a DbUtil transaction. A missing id makes getGroup(id)!! throw, which is caught,
     * so the method returns false.
     */
    fun deleteGroup(id: Long, write: Boolean = true, notify: Boolean = true): Boolean {
        return try {
            DbUtil.transaction(database) { db ->
                val group = getGroup(id)!!
                // Children become root groups before their parent is deleted, so none is left
                // pointing at a removed id.
                getChildGroups(id).forEach { child ->
                    child.parentId = -1
                    updateGroup(child)
                }
                val deleted = DbUtil.delete(
                    db, "groups",
                    "_id = " + group.id
                ) == 1
                // write controls only the tombstone, and notify controls only the event.
                if (deleted && write) {
                    DbUtil.insertWith(db, "items_deleted") { values ->
                        values.put("type", 1)
                        values.put("time_deleted", AppContext.now())
                        DbUtil.putUuid(values, "uuid", group.uuid)
                    }
                }
                if (deleted && notify) {
                    EventBus.getDefault().post(
                        ChangeRecord.GroupChange(
                            ChangeRecord.Action.DELETE,
                            sourceId, id
                        )
                    )
                }
                deleted
            }
        } catch (e: Exception) {
            Logger4.e(e, "deleteGroup($id, $write)")
            false
        }
    }

    /**
     * Null when the group is missing or has no extraStyle; otherwise the stored string is parsed
     * into a new style.
     */
    fun getGroupStyle(id: Long): GeoDataStyle? {
        val row = getGroup(id)
        val data = row?.extraStyle
        return if (data == null) null else {
            val style = GeoDataStyle()
            style.parse(data)
            style
        }
    }

    fun getGroupAsLip(
        id: Long, showDescription: Boolean = true,
        showCount: Boolean = true
    ) = getGroup(id)?.createItem(this, showDescription, showCount)

    /**
     * The item's position is set from time (default -1) before insertion, and a random UUID is
     * used unless one is given; the event carries the group id and this UUID.
     */
    fun createItem(
        theItem: T, groupId: Long, time: Long =
            -1, uuid: UUID = UUID.randomUUID(), notify: Boolean = true
    ): Long {
        theItem.setPosition(time)
        val id = insertItem(theItem, groupId, uuid)
        if (id >= 0 && notify) {
            EventBus.getDefault().post(
                ChangeRecord.ItemChange(
                    ChangeRecord.Action.CREATE, sourceId,
                    groupId, id, uuid
                )
            )
        }
        return id
    }

    abstract fun loadFolder(
        it: Long, mode: LoadMode,
        folderExtractor: GroupExtractor, ids: LongArrayList
    ): Boolean

    /**
     * Any exception from loadItem is logged and turned into null.
     */
    fun getItem(uuid: String): T? {
        var item: T? = null
        try {
            item = loadItem(uuid)
        } catch (e: Exception) {
            Logger4.e(e, "getItem($uuid)")
        }
        return item
    }

    /**
     * selector is a raw WHERE clause on the items table; on an error, the ids read so far are
     * returned.
     */
    fun getItems(selector: String): Array<Long> {
        val items = arrayListOf<Long>()
        var c: Cursor? = null
        try {
            c = DbUtil.query(
                database, itemsTable(),
                arrayOf(idColumn()), selector
            )
            while (c.moveToNext()) {
                items.add(c.getLong(0))
            }
        } catch (e: Exception) {
            Logger4.e(e, "getItems($selector)")
        } finally {
            if (c != null) CursorUtils.close(c)
        }
        return items.toTypedArray()
    }

    /**
     * Returns -1 when no item row has this id.
     */
    fun parentIdOf(itemId: Long): Long {
        var c: Cursor? = null
        try {
            c = DbUtil.query(
                database, itemsTable(),
                arrayOf(parentColumn()), idColumn() + " == " + itemId
            )
            if (c.moveToFirst()) {
                return c.getLong(0)
            }
        } finally {
            if (c != null) CursorUtils.close(c)
        }
        return -1
    }

    fun getParentGroup(itemId: Long): KeyBuilder.Key? {
        val parent = parentIdOf(itemId)
        return if (parent == -1L) null else getGroup(parent)
    }

    /**
     * Null when no item row has this id.
     */
    fun uuidOf(itemId: Long): UUID? {
        var c: Cursor? = null
        try {
            c = DbUtil.query(
                database, itemsTable(),
                arrayOf(uuidColumn()), idColumn() + " == " + itemId
            )
            if (c.moveToFirst()) {
                return DbUtil.readUuid(c, uuidColumn())
            }
        } finally {
            if (c != null) CursorUtils.close(c)
        }
        return null
    }

    /**
     * These must name the subclass's schema; validation and every item query here are built from
     * them.
     */
    abstract fun itemsTable(): String
    abstract fun idColumn(): String
    abstract fun uuidColumn(): String
    abstract fun groupsTable(): String
    abstract fun parentColumn(): String
    abstract fun modifiedColumn(): String

    /**
     * before is passed to updateRow as its groupId argument. The event reads the parent and UUID
     * after the write, and uuidOf(id)!! throws if the row has no UUID.
     */
    fun updateItem(
        item: T, id: Long, before: Long, time: Long =
            AppContext.now(), notify: Boolean = true
    ): Boolean {
        val updated = updateRow(item, id, before, time)
        if (updated && notify) {
            EventBus.getDefault().post(
                ChangeRecord.ItemChange(
                    ChangeRecord.Action.UPDATE, sourceId,
                    parentIdOf(id), id, uuidOf(id)!!
                )
            )
        }
        return updated
    }

    fun updateItem(
        id: Long, values: ContentValues, time: Long =
            AppContext.now(), notify: Boolean = true
    ): Boolean {
        // The id column is removed, so callers cannot change an item's primary key.
        values.remove(idColumn())
        // The modified column is stamped with time unless the caller set it or time is 0 or less.
        if (!values.containsKey(modifiedColumn()) && time > 0) {
            values.put(modifiedColumn(), time)
        }
        // Only an update of exactly one row counts as success; otherwise a synthetic exception is
        // logged and false is returned.
        if (database.update(
                itemsTable(), values, idColumn() + "=" + id,
                null
            ) == 1
        ) {
            if (notify) {
                val parent = parentIdOf(id)
                EventBus.getDefault().post(
                    ChangeRecord.ItemChange(
                        ChangeRecord.Action.UPDATE, sourceId,
                        parent, id, uuidOf(id)!!
                    )
                )
            }
            return true
        }
        Logger4.e(Exception(), "updateItem($id, $values), failed to update item")
        return false
    }

    /**
     * With empty values, only the modified column is written, set to the current time.
     */
    fun touchItem(id: Long) = updateItem(id, ContentValues())

    fun deleteItem(id: Long, notify: Boolean = true): Boolean {
        val uuid = uuidOf(id)
        // A null UUID also comes from a missing row, so deleting an unknown id is reported and
        // returns false.
        if (uuid == null) {
            val e = IllegalArgumentException("Item does not have defined UUID")
            Logger4.e(e, "deleteItem($id, $notify), item does not have defined UUID")
            Logger3.logger.errors()
                .report(e) {
                    it.put("itemId", id.toString())
                }
            return false
        }

        val parent = parentIdOf(id)
        val deleted = deleteRow(id, uuid, parent)
        if (deleted) {
            // notify false, or a parent equal to currentGroupId, skips both the type 2 tombstone
            // and the event; unlike deleteGroup, there is no separate write flag.
            if (!isCurrentGroup(parent) && notify) {
                DbUtil.insertWith(database, "items_deleted") { values ->
                    values.put("type", 2)
                    values.put("time_deleted", AppContext.now())
                    DbUtil.putUuid(values, "uuid", uuid)
                }
                EventBus.getDefault().post(
                    ChangeRecord.ItemChange(
                        ChangeRecord.Action.DELETE, sourceId,
                        parent, id, uuid
                    )
                )
            }
        }
        return deleted
    }

    fun removeItem(itemId: Long) = deleteItem(itemId)

    abstract fun updateRow(
        item: T, itemId: Long, groupId: Long, time: Long
    ): Boolean

    abstract fun deleteRow(
        itemId: Long, itemUuid: UUID, parent: Long
    ): Boolean

    abstract fun insertItem(item: T, parent: Long, uuid: UUID): Long

    abstract fun loadItem(uuid: String): T

    open fun isLoaded(itemId: Long): Boolean = TODO("Not yet implemented")

    open fun getItemOverview(id: Long): Bitmap? = TODO("Not yet implemented")

    open fun setItemOverview(
        itemId: Long, image: Bitmap, parentId: Long = 0,
        notify: Boolean = true
    ) {
        TODO("Not yet implemented")
    }

    fun setOverview(id: Long, image: Bitmap) = setItemOverview(id, image)

    /* TRANSACTION BEGIN */
    fun isInTransaction() = inTransaction

    fun beginTransaction() {
        beginTransaction(true)
    }

    /**
     * With tx false, only the flag is set and no SQLite transaction is opened.
     */
    protected fun beginTransaction(tx: Boolean) {
        Logger4.v("DbFoldered", "beginTransaction($tx), transaction in progress: $inTransaction")
        if (tx) database.beginTransaction()
        inTransaction = true
    }

    fun setTransactionSuccessful() {
        // On Android, endTransaction rolls back unless this was called first.
        database.setTransactionSuccessful()
    }

    fun endTransaction() = endTransaction(true)

    protected fun endTransaction(tx: Boolean): Boolean {
        Logger4.v("DbFoldered", "endTransaction($tx), transaction in progress: $inTransaction")
        // The flag is cleared before ending, so it stays false even when endTransaction throws; a
        // failure returns false.
        inTransaction = false
        if (tx) {
            try {
                database.endTransaction()
            } catch (e: Exception) {
                Logger4.e(e, "endTransaction(true)")
                return false
            }
        }
        return true
    }
    /* TRANSACTION END */

    fun removeAllVisibles(id: Long) {
        // Resets the group's counts, rebuilds its index entry and drops its cached entry.
        Logger4.d("DbFoldered", "removeAllVisibles($id)")
        itemCounter.clear(id)
        countIndex.rebuild(id)
        AppContext.cache().remove(cacheKey(id))
    }

    /**
     * For [3, 8] this returns " IN (3,8)"; an empty array makes last() throw
     * NoSuchElementException.
     */
    fun inClause(list: LongArray): String {
        val clause = StringBuilder(" IN (")
        val last = list.last()
        list.forEachIndexed { i, it ->
            clause.append(it)
            if (i != list.lastIndex) clause.append(",")
        }
        clause.append(")")
        return clause.toString()
    }

    fun rowOf(id: Long) = getGroupAsLip(id)

    fun rowOf(id: Long, showDescription: Boolean) = getGroupAsLip(id, showDescription)

    /**
     * Returns [index count, counter count]. When the index reports more than the counter, for
     * example 6 against 4, both are reset for the group and counted again, and the fresh pair is
     * returned.
     */
    fun getFolderItemsCounts(id: Long): IntArray {
        val count = itemCounter.count(id)
        val actual = countIndex.actualCount(id)
        if (actual > count) {
            if (AppFlags.debug.isEnabled) Logger4.w("getFolderItemsCounts($id), problem with counts, need to fix: $actual, $count")
            itemCounter.clear(id)
            countIndex.rebuild(id)
            val indexCount = itemCounter.count(id)
            val countCount = countIndex.actualCount(id)
            if (AppFlags.debug.isEnabled) Logger4.w("getFolderItemsCounts($id), problem with counts, fixed to: $countCount, $indexCount")
            return intArrayOf(countCount, indexCount)
        }
        return intArrayOf(
            actual,
            count
        )
    }

    companion object {

        /**
         * format(3, 10) gives "3 / 10".
         */
        fun format(current: Int, total: Int) = "$current / $total"
    }
}
