package o

import android.database.DatabaseErrorHandler
import android.database.DefaultDatabaseErrorHandler
import android.database.sqlite.SQLiteDatabase
import app.Logger4

/**
 * Handler of a corrupted database: the event is logged, then the platform's default handling runs.
 */
class DbErrorHandler : DatabaseErrorHandler {

    private val base = DefaultDatabaseErrorHandler()

    override fun onCorruption(dbObj: SQLiteDatabase) {
        Logger4.w("DbErrorHandler", "onCorruption(), path: " + dbObj.path)
        base.onCorruption(dbObj)
    }
}
