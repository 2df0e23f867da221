/*
 * Kotlin extension helpers over Android's SQLiteDatabase and Cursor: short wrappers for query,
 * insert, update and delete, a transaction wrapper, probes for tables and columns, and by-name
 * cursor reads that fall back to defaults. UUIDs are stored as 16-byte BLOBs. putUuid writes them
 * through toBytes, and getUuid and readUuid read them back through toUuid, so both directions
 * share one byte layout.
 */
package o

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.nio.ByteBuffer
import java.util.UUID

fun SQLiteDatabase.query(
        table: String,
        columns: Array<String>? = null,
        select: String? = null,
        selectArgs: Array<String>? = null,
        groupBy: String? = null,
        having: String? = null,
        orderBy: String? = null,
        limit: String? = null,
        distinct: Boolean = false
): Cursor = query(distinct, table, columns, select, selectArgs, groupBy, having, orderBy, limit, null)

/**
 * SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so any negative
 * result is turned into an SQLException and callers only ever see a real row ID.
 */
fun SQLiteDatabase.insertOrThrow(table: String, contentValues: ContentValues): Long {
    val result = insert(table, null, contentValues)
    if (result < 0) {
        val message = "executeInsert(), failed to execute insert for table:$table"
        throw SQLException(message)
    } else {
        return result
    }
}

/**
 * The receiver lambda fills a fresh ContentValues, for example insert("t") { put("a", 1) }, and a
 * failed insert throws through insertOrThrow.
 */
inline fun SQLiteDatabase.insert(table: String, block: ContentValues.() -> Unit): Long =
        insertOrThrow(table, ContentValues().apply(block))

fun SQLiteDatabase.update(table: String, contentValues: ContentValues, where: String): Int =
        update(table, contentValues, where, null)

fun SQLiteDatabase.delete(table: String, where: String): Int =
        delete(table, where, null)

/**
 * If block throws, setTransactionSuccessful is skipped, so endTransaction in finally rolls the
 * work back; the result is returned only after the transaction is marked successful.
 */
inline fun <R> SQLiteDatabase.transaction(block: (SQLiteDatabase) -> R): R {
    try {
        beginTransaction()
        return block(this).also {
            setTransactionSuccessful()
        }
    } finally {
        endTransaction()
    }
}

/**
 * Any exception during the lookup counts as "table absent", and the cursor is closed in finally
 * whether or not the query succeeded.
 */
fun SQLiteDatabase.tableExists(table: String): Boolean {
    var cursor: Cursor? = null
    return try {
        cursor = rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", arrayOf(table))
        cursor.count > 0
    } catch (e: Exception) {
        false
    } finally {
        if (cursor != null) {
            IoUtils.close(cursor)
        }
    }
}

/**
 * Probes the column by selecting it with limit "1"; a query that throws, such as one naming an
 * unknown column, yields false.
 */
fun SQLiteDatabase.columnExists(table: String, column: String): Boolean {
    val cursor: Cursor? = try {
        query(table, arrayOf(column), null, null, null, null, null, "1")
    } catch (e: Exception) {
        return false
    }
    if (cursor != null) {
        IoUtils.close(cursor)
    }
    return true
}

fun Cursor.getBlob(columnName: String): ByteArray? {
    val columnIndex = getColumnIndex(columnName)
    return if (columnIndex >= 0 && !isNull(columnIndex)) getBlob(columnIndex) else null
}

/**
 * getColumnIndex returns -1 for an unknown column, so a missing column and a NULL value both give
 * the default, e.g. getInt("age", 5) on NULL returns 5.
 */
fun Cursor.getInt(columnName: String, defaultValue: Int = 0): Int {
    val columnIndex = getColumnIndex(columnName)
    return if (columnIndex >= 0 && !isNull(columnIndex)) getInt(columnIndex) else defaultValue
}

fun Cursor.getLong(columnName: String, defaultValue: Long = 0): Long {
    val columnIndex = getColumnIndex(columnName)
    return if (columnIndex >= 0 && !isNull(columnIndex)) getLong(columnIndex) else defaultValue
}

fun Cursor.getString(columnName: String, defaultValue: String = ""): String {
    val columnIndex = getColumnIndex(columnName)
    return (if (columnIndex >= 0 && !isNull(columnIndex)) getString(columnIndex) else null)
            ?: defaultValue
}

/**
 * Put [value] under column [key] in binary format.
 */
fun ContentValues.putUuid(key: String, value: UUID) {
    put(key, value.toBytes())
}

/**
 * Retrieve UUID from a BLOB field.
 */
fun Cursor.getUuid(column: String): UUID = getBlob(column).toUuid()

/**
 * Retrieve UUID from BLOB.
 */
fun Cursor.getUuid(index: Int): UUID = getBlob(index).toUuid()

/**
 * Needs exactly 16 bytes: ByteBuffer reads big-endian, first 8 bytes as the most significant half,
 * next 8 as the least; null or any other length throws IllegalArgumentException.
 */
fun ByteArray?.toUuid(): UUID {
    if (this != null && this.size == 16) {
        val bb = ByteBuffer.wrap(this)
        return UUID(bb.long, bb.long)
    }
    throw IllegalArgumentException("No valid UUID data found")
}

/**
 * Writes the exact layout that toUuid reads, so a round trip returns an equal UUID.
 */
fun UUID.toBytes(): ByteArray {
    val bb = ByteBuffer.wrap(ByteArray(16))
    bb.putLong(mostSignificantBits)
    bb.putLong(leastSignificantBits)
    return bb.array()
}

/**
 * The uuid stored at the column [index], as the migrations read it.
 */
fun Cursor.readUuid(index: Int): UUID = getUuid(index)
