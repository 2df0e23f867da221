/*
 * Wraps a SupportSQLiteDatabase so that every transaction step, query and execSQL call first hands
 * a task to the executor and then makes the same call on the wrapped database, returning its
 * result unchanged. Members not overridden here, and update, go straight to the delegate through
 * Kotlin class delegation. compileStatement instead returns a CallbackStatement built from the
 * compiled statement and its SQL, so statements carry the same executor and callback. For bound
 * queries, the arguments are bound into a BindArgsProgram on the calling thread before the task is
 * queued.
 */
package app

import android.content.ContentValues
import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Executor

/**
 * A [SupportSQLiteDatabase] that forwards to [delegate] and, for transactions, queries and
 * SQL executions, also runs a task on [executor].
 */
class CallbackDatabase(
    private val delegate: SupportSQLiteDatabase,
    private val executor: Executor,
    private val compat: RoomDatabase.QueryCallback,
) : SupportSQLiteDatabase by delegate {

    override fun compileStatement(
        sql: String
    ): SupportSQLiteStatement {
        val compiler = delegate.compileStatement(sql)
        // The SQL text travels with the compiled statement, along with this database's executor
        // and callback.
        return CallbackStatement(compiler, sql, executor, compat)
    }

    override fun beginTransaction() {
        // The task is queued before the delegate call, so it is submitted even if the delegate
        // then throws. When it runs relative to the delegate depends on the executor.
        executor.execute { onBeginTransaction() }
        delegate.beginTransaction()
    }

    override fun beginTransactionNonExclusive() {
        executor.execute { onBeginTransactionNonExclusive() }
        delegate.beginTransactionNonExclusive()
    }

    override fun endTransaction() {
        executor.execute { onEndTransaction() }
        delegate.endTransaction()
    }

    override fun setTransactionSuccessful() {
        executor.execute { onSetTransactionSuccessful() }
        delegate.setTransactionSuccessful()
    }

    override fun query(
        sql: String
    ): Cursor {
        executor.execute { onQuery(sql) }
        return delegate.query(sql)
    }

    override fun query(query: SupportSQLiteQuery): Cursor {
        // bindTo runs here, on the caller's thread, so the arguments are captured before the task
        // is queued and before the delegate runs the query.
        val signal = BindArgsProgram()
        query.bindTo(signal)
        executor.execute { onQuery(query, signal) }
        return delegate.query(query)
    }

    override fun query(
        query: SupportSQLiteQuery,
        signal: CancellationSignal?,
    ): Cursor {
        val program = BindArgsProgram()
        query.bindTo(program)
        // The CancellationSignal goes only to the delegate. The task gets the query and the
        // captured arguments but not the signal.
        executor.execute { onCancellableQuery(query, program) }
        return delegate.query(query, signal)
    }

    override fun execSQL(sql: String) {
        executor.execute { onExecSql(sql) }
        delegate.execSQL(sql)
    }

    override fun execSQL(
        sql: String,
        bindArgs: Array<out Any?>,
    ) {
        // The arguments are copied into a new list first, so the task keeps its own list if the
        // caller later changes the array. The delegate gets a fresh array made from that list.
        val arguments = ArrayList<Any?>().also { it.addAll(bindArgs.asList()) }
        executor.execute { onExecSql(sql, arguments) }
        delegate.execSQL(sql, arguments.toTypedArray())
    }

    override fun update(
        table: String,
        index: Int,
        values: ContentValues,
        whereClause: String?,
        whereArgs: Array<out Any?>?,
    ): Int {
        // update queues no task. It only forwards, passing index through as given.
        return delegate.update(
            table,
            index,
            values,
            whereClause,
            whereArgs
        )
    }

    // The tasks below run on the executor; the values they read are not used.

    private fun onBeginTransaction() {
        emptyList<Any?>()
    }

    private fun onBeginTransactionNonExclusive() {
        emptyList<Any?>()
    }

    private fun onEndTransaction() {
        emptyList<Any?>()
    }

    private fun onSetTransactionSuccessful() {
        emptyList<Any?>()
    }

    private fun onQuery(
        sql: String
    ) {
        emptyList<Any?>()
    }

    private fun onQuery(
        query: SupportSQLiteQuery,
        signal: BindArgsProgram,
    ) {
        query.sql
        signal.bindArgs
    }

    private fun onCancellableQuery(
        query: SupportSQLiteQuery,
        signal: BindArgsProgram,
    ) {
        query.sql
        signal.bindArgs
    }

    private fun onExecSql(
        sql: String
    ) {
        emptyList<Any?>()
    }

    private fun onExecSql(
        sql: String,
        bindArgs: List<Any?>,
    ) {
    }
}
