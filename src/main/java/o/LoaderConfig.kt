/*
 * Carries the read-only settings for building a Room database: context, name, open helper factory,
 * migrations, callbacks, journal mode, executors, prepackaged source options and auto-migration
 * specs.
 */
package o

import android.content.Context
import android.content.Intent
import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.io.File
import java.io.InputStream
import java.util.concurrent.Callable
import java.util.concurrent.Executor

open class LoaderConfig(
    @JvmField val context: Context,
    @JvmField val name: String?,
    @JvmField val loaderFactory: SupportSQLiteOpenHelper.Factory,
    @JvmField val errorHandler: RoomDatabase.MigrationContainer,
    @JvmField val interceptors: List<RoomDatabase.Callback>?,
    @JvmField val writeEnabled: Boolean,
    @JvmField val cacheStrategy: RoomDatabase.JournalMode,
    @JvmField val callbackExecutor: Executor,
    @JvmField val ioExecutor: Executor,
    @JvmField val intent: Intent?,
    @JvmField val filterEnabled: Boolean,
    @JvmField val readEnabled: Boolean,
    private val ids: Set<Int>?,
    @JvmField val tag: String?,
    @JvmField val file: File?,
    @JvmField val streamProvider: Callable<InputStream>?,
    @JvmField val ioPolicy: RoomDatabase.PrepackagedDatabaseCallback?,
    @JvmField val extras: List<Any>,
    @JvmField val modules: List<AutoMigrationSpec>
) {
    /**
     * Computed once at construction from whether an intent was given.
     */
    @JvmField
    val hasIntent = intent != null

    /**
     * Returns false when from is greater than to while readEnabled is set. Otherwise it returns
     * true only if filterEnabled is set and ids is null or lacks from. With filterEnabled set and
     * ids {3}, accepts(3, 4) is false and accepts(2, 4) is true.
     */
    open fun accepts(from: Int, to: Int): Boolean {
        if (from > to && readEnabled) return false
        return filterEnabled && ids?.contains(from) != true
    }
}
