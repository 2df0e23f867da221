/*
 * Wraps an open helper so that each database it hands out, writable or readable, comes back as a
 * new CallbackDatabase with this helper's executor and callback. The name, write-ahead logging and
 * close go straight to the wrapped helper, which delegate also exposes.
 */
package app

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.io.IOException
import java.util.concurrent.Executor

/**
 * A [SupportSQLiteOpenHelper] that wraps the databases of [text] in [CallbackDatabase].
 */
class CallbackOpenHelper(
    private val text: SupportSQLiteOpenHelper,
    private val executor: Executor,
    private val compat: RoomDatabase.QueryCallback,
) : SupportSQLiteOpenHelper by text, DelegatingOpenHelper {

    override val writableDatabase: SupportSQLiteDatabase
        get() {
            val delegate = text.writableDatabase
            return CallbackDatabase(delegate, executor, compat)
        }

    override val readableDatabase: SupportSQLiteDatabase
        get() {
            // delegate returns text, so both getters draw from the same helper. A new wrapper is
            // made on each access.
            val database = delegate.readableDatabase
            return CallbackDatabase(database, executor, compat)
        }

    override val databaseName: String?
        get() {
            return text.databaseName
        }

    override fun setWriteAheadLoggingEnabled(
        enabled: Boolean,
    ) {
        text.setWriteAheadLoggingEnabled(enabled)
    }

    @Throws(IOException::class)
    override fun close() {
        text.close()
    }

    override val delegate: SupportSQLiteOpenHelper
        get() {
            return text
        }
}
