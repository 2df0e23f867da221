package app

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration12To13 : Migration(12, 13) {
    /**
     * Fills NULLs with defaults: 0 for the network type and an empty blob for the triggers.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        // Convert required network type to not-null
        db.execSQL("UPDATE workspec SET required_network_type = 0 WHERE required_network_type IS NULL ")

        // Convert content uri triggers to non-null
        db.execSQL("UPDATE workspec SET content_uri_triggers = x'' WHERE content_uri_triggers is NULL")
    }
}
