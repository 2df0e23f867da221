package o

import android.database.sqlite.SQLiteDatabase

/**
 * The store that holds the points (the points database), for the calls that change it.
 */
object Composite {

    @JvmStatic
    fun get(): SQLiteDatabase = DatabaseProvider.getDatabase()
}
