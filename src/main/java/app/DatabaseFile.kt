package app

import android.database.sqlite.SQLiteDatabase
import o.DbErrorHandler
import o.DebugLog
import o.FileChecks

import java.io.File

/**
 * Base class for individual database wrappers. The database is retrieved through [getDb].
 */
abstract class DatabaseFile(val path: String, private val dbVersion: Int) {
    private var database: SQLiteDatabase? = null
    private var initializing = false
    private var created = false

    /**
     * If true, the database was created during this creation round.
     */
    val isNew: Boolean
        get() = created

    /**
     * Whether the file lies outside the application's own data folder, where other programs may
     * change it too.
     */
    val isShared: Boolean
        get() = !File(path).absolutePath.startsWith(o.AppContext.get().applicationInfo.dataDir)

    /** Path of the database file. */
    fun path(): String = path

    /** The database opened for writing, or null when it can't be opened. */
    fun open(): SQLiteDatabase? = getDb(true)

    /**
     * Gets a DB object, but will wait for read and write exclusion.
     * Objects you get through this method should not be closed.
     *
     * @param read If true, the database is opened writable
     * @return The open database
     */
    fun getDb(read: Boolean = true): SQLiteDatabase? {
        // Locking on this object serialises opening and upgrading across threads.
        synchronized(this) {
            openDb(read)
            return database
        }
    }

    private fun openDb(read: Boolean) {
        // An open handle is reused unless writable access is requested while it is read-only.
        if (database != null) {
            if (!database!!.isOpen) {
                database = null
            } else if (!read || !database!!.isReadOnly) {
                return
            } else {
                database!!.close()
            }
        }

        // Catches getDb being called from onCreate or onUpgrade on the same thread; the lock is
        // reentrant and would not block it.
        if (initializing) {
            throw IllegalStateException("getDatabase called recursively")
        }

        initializing = true
        try {

        val f = File(path)
        FileChecks.write(f)

        // An empty file is treated as absent and created anew.
        if (f.exists() && f.length() > 0) {
            val openParams: Int = if (read) SQLiteDatabase.NO_LOCALIZED_COLLATORS or SQLiteDatabase.OPEN_READWRITE
            else SQLiteDatabase.NO_LOCALIZED_COLLATORS or SQLiteDatabase.OPEN_READONLY
            database = SQLiteDatabase.openDatabase(f.absolutePath, null, openParams, DbErrorHandler())
            created = false
        } else {
            database = SQLiteDatabase.openOrCreateDatabase(f.absolutePath, null, DbErrorHandler())
            created = true
        }
            // A stored version higher than dbVersion triggers nothing.
            if (created || dbVersion > database!!.version) {
                updateDatabase(database!!)
            }
        } finally {
            // Cleared even when the update throws, so a later call can retry.
            initializing = false
        }
    }

    private fun updateDatabase(db: SQLiteDatabase) {
        // Creation, upgrade and the version stamp share one transaction; if any step throws, the
        // version is not stored and the update runs again on the next open.
        db.beginTransaction()
        try {
            if (created) {
                DebugLog.write("updateDatabase($db), new DB, creating, path: $path")
                onCreate(db)
            }
            if (dbVersion > db.version) {
                DebugLog.write("updateDatabase($db), ${db.version} > $dbVersion, path: $path")
                onUpgrade(db)
            }
            db.version = dbVersion
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Method called when database is to be created.
     */
    protected abstract fun onCreate(db: SQLiteDatabase)

    /**
     * Method called when the database is to be upgraded.
     */
    protected abstract fun onUpgrade(db: SQLiteDatabase)
}
