/*
 * Adapts an Android SQLiteDatabase to the SupportSQLiteDatabase interface, mostly by forwarding
 * each call to the wrapped delegate. Queries run through a cursor factory that binds the query's
 * own arguments into the compiled program and then wraps it in a SQLiteCursor. Updates are built
 * as SQL text with ? placeholders, compiled through compileStatement, bound in one pass and then
 * executed. Transaction calls pass straight through, so the framework's begin,
 * setTransactionSuccessful, endTransaction order applies unchanged.
 */
package o

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteCursor
import android.database.sqlite.SQLiteDatabase
import android.os.CancellationSignal
import android.text.TextUtils
import android.util.Pair

internal class FrameworkSQLiteDatabase(
    private val delegate: SQLiteDatabase
) : SupportSQLiteDatabase {

    override fun compileStatement(sql: String): SupportSQLiteStatement {
        return FrameworkSQLiteStatement(delegate.compileStatement(sql))
    }

    override fun beginTransaction() {
        delegate.beginTransaction()
    }

    override fun beginTransactionNonExclusive() {
        delegate.beginTransactionNonExclusive()
    }

    override fun endTransaction() {
        delegate.endTransaction()
    }

    override fun setTransactionSuccessful() {
        delegate.setTransactionSuccessful()
    }

    override fun inTransaction(): Boolean {
        return delegate.inTransaction()
    }

    override fun setVersion(version: Int) {
        delegate.version = version
    }

    override fun query(query: String): Cursor {
        return query(SimpleSQLiteQuery(query))
    }

    /**
     * Arguments of the query are bound when the cursor is created.
     */
    override fun query(query: SupportSQLiteQuery): Cursor {
        // EMPTY_ARGS is passed because binding happens inside the factory through bindTo, not
        // through selection arguments.
        return delegate.rawQueryWithFactory(
            { _, driver, editTable, q ->
                query.bindTo(FrameworkSQLiteProgram(q))
                SQLiteCursor(driver, editTable, q)
            },
            query.sql, EMPTY_ARGS, null
        )
    }

    override fun query(query: SupportSQLiteQuery, cancellationSignal: CancellationSignal?): Cursor {
        // Uses the same factory binding as the plain query, with the cancellation signal handed to
        // SQLiteCompat.rawQuery.
        return SQLiteCompat.rawQuery(
            delegate, query.sql, EMPTY_ARGS, null, cancellationSignal!!
        ) { _, driver, editTable, q ->
            query.bindTo(FrameworkSQLiteProgram(q))
            SQLiteCursor(driver, editTable, q)
        }
    }

    /**
     * Builds the UPDATE statement and binds the set values followed by the where arguments.
     */
    override fun update(
        table: String,
        conflictAlgorithm: Int,
        values: ContentValues,
        whereClause: String?,
        whereArgs: Array<Any?>?
    ): Int {
        // An UPDATE needs at least one SET column, so empty values fail here with
        // IllegalArgumentException before any SQL is built.
        require(values.size() != 0) { "Empty values" }

        val setValuesSize = values.size()
        // Bind slots hold the set values followed by the where arguments; for example, 2 columns
        // and 1 where argument give 3 slots, with the columns at 0 and 1 and the where argument at
        // 2.
        val bindArgsSize = whereArgs?.size?.plus(setValuesSize) ?: setValuesSize
        val bindArgs = arrayOfNulls<Any>(bindArgsSize)
        val sql = buildString {
            append("UPDATE ")
            // conflictAlgorithm indexes CONFLICT_CLAUSES directly, so 0 adds nothing and 5 adds OR
            // REPLACE; a value outside 0 to 5 throws an index exception.
            append(CONFLICT_CLAUSES[conflictAlgorithm])
            append(table)
            append(" SET ")

            var i = 0
            val keySet = values.keySet()
            for (colName in keySet) {
                append(if (i > 0) "," else "")
                append(colName)
                bindArgs[i++] = values[colName]
                append("=?")
            }
            if (whereArgs != null) {
                // The where arguments follow the SET values because their ? marks appear after the
                // SET placeholders in the SQL.
                i = setValuesSize
                while (i < bindArgsSize) {
                    bindArgs[i] = whereArgs[i - setValuesSize]
                    i++
                }
            }
            // A null or empty where clause adds no WHERE, so every row of the table is updated.
            if (!TextUtils.isEmpty(whereClause)) {
                append(" WHERE ")
                append(whereClause)
            }
        }

        val statement = compileStatement(sql)
        SimpleSQLiteQuery.bind(statement, bindArgs)
        return statement.executeUpdateDelete()
    }

    override fun execSQL(sql: String) {
        delegate.execSQL(sql)
    }

    override fun execSQL(sql: String, bindArgs: Array<Any?>) {
        delegate.execSQL(sql, bindArgs)
    }

    override val isOpen: Boolean
        get() = delegate.isOpen
    override val path: String
        get() = delegate.path

    override val isDatabaseIntegrityOk: Boolean
        get() = SQLiteCompat.isDatabaseIntegrityOk(delegate)

    override val attachedDbs: List<Pair<String, String>>
        get() = delegate.attachedDbs

    override fun close() {
        delegate.close()
    }

    fun isDelegate(sqLiteDatabase: SQLiteDatabase): Boolean {
        return delegate == sqLiteDatabase
    }

    companion object {

        /**
         * The index matches the SQLiteDatabase CONFLICT_ constants, from NONE at 0 to REPLACE at
         * 5.
         */
        private val CONFLICT_CLAUSES = arrayOf("", " OR ROLLBACK ", " OR ABORT ", " OR FAIL ", " OR IGNORE ", " OR REPLACE ")

        private val EMPTY_ARGS = emptyArray<String>()
    }
}
