package o

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Files of the downloaded store items: for each item and version its paths under the app's root. */
class StoreDatabase private constructor() :
    SQLiteOpenHelper(AppContext.get(), "store_files.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE files (item_id INTEGER, version INTEGER, path TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** The item [itemId] is now installed in [version] with [files]. */
    fun addFiles(itemId: Long, version: Long, files: List<String>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete("files", "item_id = ?", arrayOf(itemId.toString()))
            for (path in files) {
                db.insert("files", null, ContentValues().apply {
                    put("item_id", itemId)
                    put("version", version)
                    put("path", path)
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun files(itemId: Long): List<String> =
        readableDatabase.query("files", arrayOf("path"), "item_id = ?", arrayOf(itemId.toString()), null, null, null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    /** Frees the space of removed rows. */
    fun gc() {
        writableDatabase.execSQL("VACUUM")
    }

    companion object {
        private val instance by lazy { StoreDatabase() }

        fun instance(): StoreDatabase = instance
    }
}
