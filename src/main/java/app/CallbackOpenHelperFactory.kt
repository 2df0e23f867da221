/*
 * Creates the wrapped factory's open helper for the configuration and wraps it in a
 * CallbackOpenHelper with this factory's executor and callback.
 */
package app

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.concurrent.Executor

class CallbackOpenHelperFactory(
    private val parcelizer: SupportSQLiteOpenHelper.Factory,
    private val executor: Executor,
    private val compat: RoomDatabase.QueryCallback,
) : SupportSQLiteOpenHelper.Factory {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val delegate = parcelizer.create(configuration)
        return CallbackOpenHelper(delegate, executor, compat)
    }
}
