/*
 * Runs a shared Room update or delete statement for one value. A subclass supplies the SQL and the
 * binding; write returns the number of affected rows and releases the statement even on failure.
 */
package o

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

abstract class ResourceWriter<T>(
    listener: RoomDatabase
) : SharedSQLiteStatement(listener) {

    protected abstract override fun createQuery(): String

    fun write(value: T): Int {
        val statement = acquire()
        try {
            bind(statement, value)
            return statement.executeUpdateDelete()
        } finally {
            release(statement)
        }
    }

    protected abstract fun bind(statement: SupportSQLiteStatement, value: T)
}
