/*
 * Moves the Room schema from 11 to 12 by adding a non-null integer out_of_quota_policy column to
 * workspec; existing rows get 0.
 */
package o

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration11To12 : Migration(11, 12) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "ALTER TABLE workspec ADD COLUMN " +
                "`out_of_quota_policy` INTEGER NOT NULL DEFAULT 0"
        )
    }
}
