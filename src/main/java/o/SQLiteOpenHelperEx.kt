/*
 * Opens and caches one SQLiteDatabase and runs the create or upgrade callbacks when the stored
 * schema version differs from the requested one. readableDatabase and writableDatabase both go
 * through open. open reuses the cached handle when it suits the mode; otherwise it opens a fresh
 * one, configures it, migrates it inside a transaction, calls onOpen and caches it. The recursive
 * flag rejects reentry from those callbacks, and close drops the cache. The companion's openFile
 * first tries a read-mode helper and, for one kind of read-only failure, retries with a writable
 * one.
 */
package o

import android.content.Context
import android.database.DatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteReadOnlyDatabaseException
import java.io.File
import app.Logger4

/**
 * Subclasses reach this through the File constructor, which fixes storageType to FILEPATH.
 */
abstract class SQLiteOpenHelperEx private constructor(
    private val context: Context = ContextHolder.appContext(),
    private val storageType: StorageType,
    private val path: String,
    private val factory: SQLiteDatabase.CursorFactory? = null,
    private val version: Int,
    private val errorHandler: DatabaseErrorHandler = DbErrorHandler()
) {

    private var database: SQLiteDatabase? = null
    /**
     * True only while open runs; it is set inside the try and cleared in its finally, so an
     * exception still resets it.
     */
    private var recursive = false

    init {
        // Version 0 is allowed and means the stored version 0 of a new database needs no onCreate.
        require(version >= 0) { "Version must be >= 0, was $version" }
    }

    constructor(
        context: Context = ContextHolder.appContext(),
        file: File,
        version: Int = 0
    ) : this(
        context = context,
        storageType = StorageType.FILEPATH,
        path = file.absolutePath,
        version = version
    )

    val databaseName: String
        get() = path

    /**
     * Opens the database for reading and writing, or returns the cached instance.
     * Returns null when the database could not be opened.
     */
    @Synchronized
    open fun writableDatabase(): SQLiteDatabase? = open(true)

    /**
     * Opens the database, or returns the cached instance.
     * Returns null when the database could not be opened.
     */
    @Synchronized
    fun readableDatabase(): SQLiteDatabase? = open(false)

    private fun open(writeMode: Boolean): SQLiteDatabase? {
        database?.also {
            if (it.isOpen) {
                // A read request accepts any open handle, even a writable one. A write request
                // accepts the handle only if it is not read-only; otherwise it closes it and
                // reopens.
                if (!writeMode) {
                    return it
                }
                if (!it.isReadOnly) {
                    return it
                }
                // recursive is still false here, so close does not throw and the cache is cleared
                // before reopening.
                close()
            } else {
                database = null
            }
        }
        if (recursive) {
            throw IllegalStateException("getDatabase called recursively")
        }
        var db = database
        return try {
            recursive = true
            if (db == null) {
                try {
                    db = when (storageType) {
                        StorageType.MEMORY -> SQLiteDatabase.create(null)
                        StorageType.FILEPATH -> File(path).let { file ->
                            FileUtils2.prepareFile(file)
                            // An existing file is opened with flags matching the mode. A missing
                            // file is created by openOrCreateDatabase, which opens read-write even
                            // for a read request.
                            if (file.exists()) {
                                val flags = if (writeMode) {
                                    SQLiteDatabase.NO_LOCALIZED_COLLATORS or SQLiteDatabase.OPEN_READWRITE
                                } else {
                                    SQLiteDatabase.NO_LOCALIZED_COLLATORS or SQLiteDatabase.OPEN_READONLY
                                }
                                SQLiteDatabase.openDatabase(file.absolutePath, factory, flags, errorHandler)
                            } else {
                                SQLiteDatabase.openOrCreateDatabase(path, factory, errorHandler)
                            }
                        }
                        StorageType.INTERNAL -> {
                            context.openOrCreateDatabase(path, Context.MODE_PRIVATE, factory, errorHandler)
                        }
                    }
                } catch (e: Exception) {
                    // Only failures raised while opening are caught here; they become a null
                    // result, and the finally has no handle to close.
                    Logger4.e(e, "Couldn't open: $path")
                    onOpenFailed(e)
                    return null
                }
            }
            // Also narrows db to non-null for the steps below.
            db ?: throw IllegalStateException("Unable to initialize database: $path")

            if (writeMode) {
                onConfigure(db)
            }
            val dbVersion = db.version
            if (dbVersion != version) {
                // Migration needs a writable handle. Example: a read open asking for version 3 on
                // a file at version 1 only logs and returns the database still at version 1.
                if (writeMode && !db.isReadOnly) {
                    db.beginTransaction()
                    try {
                        // Stored version 0 means a fresh database. Example: stored 2 and requested
                        // 4 calls onUpgrade(db, 2, 4), and the new version is committed only if
                        // the callback does not throw.
                        if (dbVersion == 0) {
                            onCreate(db)
                        } else if (dbVersion < version) {
                            onUpgrade(db, dbVersion, version)
                        }
                        db.version = version
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } else {
                    Logger4.d("SQLiteOpenHelperEx", "Can't upgrade read-only database from version ${db.version} to $version: $path")
                }
            }
            // Called before caching, so a failing onOpen leaves database unchanged and the finally
            // closes the new handle.
            onOpen(db)
            database = db
            db
        } finally {
            recursive = false
            // If anything threw after opening, db was never cached and is closed here instead of
            // being left open.
            if (db != null && db != database) {
                db.close()
            }
        }
    }

    @Synchronized
    fun close() {
        // Blocks onCreate, onUpgrade, onConfigure or onOpen from closing the handle that open is
        // still setting up.
        if (recursive) {
            throw IllegalStateException("Closed during initialization")
        }
        database?.also {
            if (it.isOpen) {
                it.close()
            }
        }
        database = null
    }

    open fun onConfigure(database: SQLiteDatabase) {}

    open fun onOpen(database: SQLiteDatabase) {}

    abstract fun onCreate(database: SQLiteDatabase)
    abstract fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int)

    open fun onOpenFailed(e: Exception) {}

    enum class StorageType {
        MEMORY, INTERNAL, FILEPATH
    }

    companion object {

        /**
         * Exceptions from opening are turned into null inside open, so this catch only sees
         * read-only errors raised later in open, such as during configuration or migration.
         */
        fun openFile(file: File): SQLiteDatabase? {
            return try {
                ReadOpen(
                    file = file
                ).readableDatabase()
            } catch (e: SQLiteReadOnlyDatabaseException) {
                // read-only failures reporting code 776 are retried with a writable open
                if (e.message?.contains("776") == true) {
                    FallbackOpen(file).writableDatabase()
                } else {
                    throw e
                }
            }
        }
    }

    /**
     * ReadOpen and FallbackOpen are identical version-0 helpers with no-op callbacks; they differ
     * only in which open mode openFile calls on them.
     */
    private class ReadOpen(file: File) : SQLiteOpenHelperEx(
        file = file,
        version = 0
    ) {
        override fun onCreate(database: SQLiteDatabase) {}
        override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private class FallbackOpen(file: File) : SQLiteOpenHelperEx(
        file = file,
        version = 0
    ) {
        override fun onCreate(database: SQLiteDatabase) {}
        override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
