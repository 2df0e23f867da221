package o

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Opens the app's Room databases that live in a file of their own (the CRS database).
 */
object DatabaseBuilder {

    /** Builder of the database [klass] kept in the file [path]. */
    fun <T : RoomDatabase> create(context: Context, klass: Class<T>, path: String): RoomDatabase.Builder<T> =
        Room.databaseBuilder(context, klass, path)
}

/**
 * The setup the app's file databases share: they are read by lookups made from any thread, the
 * UI one included.
 */
fun <T : RoomDatabase> RoomDatabase.Builder<T>.configure(): RoomDatabase.Builder<T> =
    allowMainThreadQueries()
