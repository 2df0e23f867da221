package o

import android.database.sqlite.SQLiteDatabase
import app.DatabaseFile

/**
 * Database file whose schema is built by [onCreateTables] and moved forward by [onUpgradeTables].
 */
abstract class BaseDatabaseHelper(path: String, version: Int) : DatabaseFile(path, version) {

    override fun onCreate(db: SQLiteDatabase) = onCreateTables(db)

    override fun onUpgrade(db: SQLiteDatabase) = onUpgradeTables(db)

    protected abstract fun onCreateTables(db: SQLiteDatabase)

    protected abstract fun onUpgradeTables(db: SQLiteDatabase)
}
