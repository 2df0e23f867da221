/*
 * Runs a shared Room insert statement for one value: it acquires the statement, lets a subclass
 * bind the value, executes the insert, and releases the statement even on failure.
 */
package o

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement

abstract class FocusedStrokeWriter<T>(
    listener: RoomDatabase
) : SharedSQLiteStatement(listener) {


    fun write(value: T) {
        val statement = acquire()
        try {
            bind(statement, value)
            statement.executeInsert()
        } finally {
            release(statement)
        }
    }

    protected abstract fun bind(statement: SupportSQLiteStatement, value: T)
}
