/*
 * Room migration from schema 8 to 9 adds a non-null run_in_foreground column to workspec,
 * defaulting existing rows to 0.
 */
package o

object controlIn : androidx.room.migration.Migration(8, 9) {
    override fun migrate(database: androidx.sqlite.db.SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE workspec ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0")
    }
}
