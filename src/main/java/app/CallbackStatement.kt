package app

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Executor

/**
 * A [SupportSQLiteStatement] that forwards to [delegate], records the values bound to it and, on
 * each execution, reports [sql] with those values to [compat] on [executor].
 */
class CallbackStatement(
    private val delegate: SupportSQLiteStatement,
    private val sql: String,
    private val executor: Executor,
    private val compat: RoomDatabase.QueryCallback,
) : SupportSQLiteStatement by delegate {
    private val bindArgsCache = mutableListOf<Any?>()

    override fun execute() {
        report()
        delegate.execute()
    }

    override fun executeUpdateDelete(): Int {
        report()
        return delegate.executeUpdateDelete()
    }

    override fun executeInsert(): Long {
        report()
        return delegate.executeInsert()
    }

    override fun simpleQueryForLong(): Long {
        report()
        return delegate.simpleQueryForLong()
    }

    override fun simpleQueryForString(): String? {
        report()
        return delegate.simpleQueryForString()
    }

    override fun bindNull(index: Int) {
        saveArgsToCache(index, null)
        delegate.bindNull(index)
    }

    override fun bindLong(index: Int, value: Long) {
        saveArgsToCache(index, value)
        delegate.bindLong(index, value)
    }

    override fun bindDouble(index: Int, value: Double) {
        saveArgsToCache(index, value)
        delegate.bindDouble(index, value)
    }

    override fun bindString(index: Int, value: String) {
        saveArgsToCache(index, value)
        delegate.bindString(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        saveArgsToCache(index, value)
        delegate.bindBlob(index, value)
    }

    override fun clearBindings() {
        bindArgsCache.clear()
        delegate.clearBindings()
    }

    private fun report() {
        // The values are copied now, so later bindings don't reach the queued report.
        val arguments = bindArgsCache.toList()
        executor.execute { compat.onQuery(sql, arguments) }
    }

    private fun saveArgsToCache(bindIndex: Int, value: Any?) {
        // Bind indices start at 1; a gap before the index is filled with nulls.
        val index = bindIndex - 1
        if (index >= bindArgsCache.size) {
            for (i in bindArgsCache.size..index) {
                bindArgsCache.add(null)
            }
        }
        bindArgsCache[index] = value
    }
}
