/*
 * Creates and migrates the SQLite schema for categories, tracks and their trackpoint locations.
 * onCreate issues three CREATE TABLE statements. onUpgrade reads db.version in each block and runs
 * every step whose threshold is above that version, in ascending order, so an old database passes
 * through all later steps in a single call. Column additions are guarded by DbUtils.columnExists,
 * and indexes use IF NOT EXISTS, so a step can meet a column or index that already exists without
 * failing. One step reports back to the caller only through the shared boolean Ref.
 */
package o

import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.internal.Ref

/**
 * owner is only written by onUpgrade and never read here. The 19 passed to the base class matches
 * the highest threshold checked in onUpgrade.
 */
class DbSchemaCallback internal constructor(
    private val owner: Ref.BooleanRef,
    name: String
) : DbCallbackBase(name, 19)
{
    /**
     * Under SQLite's affinity rules, FLOAT columns get REAL affinity and BYTE columns get NUMERIC
     * affinity. Blob values written to BYTE columns are still stored unchanged, because NUMERIC
     * affinity does not convert blobs.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // add category table
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY " +
                "AUTOINCREMENT, name TEXT," +
                "icon TEXT," +
                "extra_style BYTE);")

        // add tracks table
        db.execSQL("CREATE TABLE tracks (_id INTEGER PRIMARY KEY " +
                "AUTOINCREMENT, " +
                "parent_id INTEGER, " +
                "rw_mode TEXT, " +
                "name TEXT, " +
                "time_created INTEGER, " +
                "time_updated INTEGER, " +
                "activity_type INTEGER," +
                "statistics BYTE, " +
                "extra_data BYTE, " +
                "extra_style BYTE, " +
                "use_category_style INTEGER," +
                "trackpoints BYTE, " +
                "breaks BYTE," +
                "store_item_id INTEGER," +
                "store_version_id INTEGER, " +
                "privacy TEXT, " +
                "uuid BYTE);")

        // add locations table
        db.execSQL("CREATE TABLE locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "provider TEXT, " +
                "longitude FLOAT, " +
                "latitude FLOAT, " +
                "time INTEGER, " +
                "elevation FLOAT, " +
                "speed FLOAT, " +
                "bearing FLOAT, " +
                "accuracy FLOAT, " +
                "parent_id INTEGER, " +
                "previous_id INTEGER, " +
                "sensor_heart_rate INTEGER, " +
                "sensor_cadence INTEGER, " +
                "sensor_speed FLOAT, " +
                "sensor_power FLOAT, " +
                "sensor_strides INTEGER, " +
                "sensor_battery INTEGER, " +
                "sensor_temperature FLOAT);")
    }

    /**
     * The blocks are separate ifs, not else-ifs. For example, with a stored version of 12 the
     * checks for 2 through 12 are false and every block from 13 to 19 runs in turn. That adds
     * rw_mode and trackpoints, adds the store ids, runs both label migrations, sets the flag,
     * creates items_deleted, adds privacy, and adds uuid with its index.
     */
    override fun onUpgrade(db: SQLiteDatabase) {
        if (db.version < 2) {
            // add index for locations
            db.execSQL("CREATE INDEX IF NOT EXISTS locations_parent_id " +
                    "ON locations (parent_id)")
        }

        // Each ALTER is skipped when the column is already there, because SQLite rejects adding a
        // column name the table already has.
        if (db.version < 3) {
            // add more sensor parameters to trackpoint
            if (!DbUtils.columnExists(db, "locations", "sensor_heart_rate")) {
                db.execSQL("ALTER TABLE locations ADD sensor_heart_rate INTEGER;")
            }
            if (!DbUtils.columnExists(db, "locations", "sensor_cadence")) {
                db.execSQL("ALTER TABLE locations ADD sensor_cadence INTEGER;")
            }
            if (!DbUtils.columnExists(db, "locations", "sensor_speed")) {
                db.execSQL("ALTER TABLE locations ADD sensor_speed FLOAT;")
            }
            if (!DbUtils.columnExists(db, "locations", "sensor_power")) {
                db.execSQL("ALTER TABLE locations ADD sensor_power FLOAT;")
            }
        }

        if (db.version < 4) {
            // add more sensor parameters to trackpoint
            if (!DbUtils.columnExists(db, "locations", "sensor_strides")) {
                db.execSQL("ALTER TABLE locations ADD sensor_strides INTEGER;")
            }
            if (!DbUtils.columnExists(db, "locations", "sensor_battery")) {
                db.execSQL("ALTER TABLE locations ADD sensor_battery INTEGER;")
            }
        }

        if (db.version < 5) {
            // add support for extra style
            if (!DbUtils.columnExists(db, "categories", "extra_style")) {
                db.execSQL("ALTER TABLE categories ADD extra_style BYTE;")
            }
            if (!DbUtils.columnExists(db, "tracks", "use_category_style")) {
                db.execSQL("ALTER TABLE tracks ADD use_category_style INTEGER;")
            }
        }

        if (db.version < 6) {
            if (!DbUtils.columnExists(db, "locations", "sensor_temperature")) {
                db.execSQL("ALTER TABLE locations ADD sensor_temperature FLOAT;")
            }
        }

        // The new table and the new categories column are each guarded separately, so a database
        // that already has either one still gets the other.
        if (db.version < 7) {
            // add table
            db.execSQL("CREATE TABLE IF NOT EXISTS folder_group " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT);")
            // add new column
            if (!DbUtils.columnExists(db, "categories", "group_id")) {
                db.execSQL("ALTER TABLE categories ADD group_id INTEGER;")
            }
        }

        if (db.version < 8) {
            if (!DbUtils.columnExists(db, "tracks", "overview_image")) {
                db.execSQL("ALTER TABLE tracks ADD overview_image BYTE;")
            }
        }

        if (db.version < 9) {
            if (!DbUtils.columnExists(db, "categories", "labels_mode")) {
                db.execSQL("ALTER TABLE categories ADD labels_mode INTEGER;")
            }
        }

        if (db.version < 10) {
            if (!DbUtils.columnExists(db, "tracks", "activity_type")) {
                db.execSQL("ALTER TABLE tracks ADD activity_type INTEGER;")
            }
            if (!DbUtils.columnExists(db, "tracks", "statistics")) {
                db.execSQL("ALTER TABLE tracks ADD statistics BYTE;")
            }
        }

        if (db.version < 11) {
            if (!DbUtils.columnExists(db, "tracks", "time_created")) {
                db.execSQL("ALTER TABLE tracks ADD time_created INTEGER;")
            }
            if (!DbUtils.columnExists(db, "tracks", "time_updated")) {
                db.execSQL("ALTER TABLE tracks ADD time_updated INTEGER;")
            }
        }

        if (db.version < 12) {
            // add index for previous trackpoint
            db.execSQL("CREATE INDEX IF NOT EXISTS locations_previous_id ON locations (previous_id)")
        }

        if (db.version < 13) {
            if (!DbUtils.columnExists(db, "tracks", "rw_mode")) {
                db.execSQL("ALTER TABLE tracks ADD rw_mode TEXT;")
            }
            if (!DbUtils.columnExists(db, "tracks", "trackpoints")) {
                db.execSQL("ALTER TABLE tracks ADD trackpoints BYTE;")
            }
        }

        if (db.version < 14) {
            if (!DbUtils.columnExists(db, "tracks", "store_item_id")) {
                db.execSQL("ALTER TABLE tracks ADD store_item_id INTEGER;")
            }
            if (!DbUtils.columnExists(db, "tracks", "store_version_id")) {
                db.execSQL("ALTER TABLE tracks ADD store_version_id INTEGER;")
            }
        }

        if (db.version < 15) {
            LabelExtractor.Migrations.upgradeTo15(db)
        }

        // The flag is only ever set to true here, never cleared, so whoever holds the Ref sees it
        // after this call whenever the database started below version 16.
        if (db.version < 16) {
            owner.element = true
        }

        // upgradeTo17 runs before items_deleted is created. The table is created only when
        // DbUtils.tableExists reports it missing.
        if (db.version < 17) {
            LabelExtractor.Migrations.upgradeTo17(db)
            if (!DbUtils.tableExists(db, "items_deleted")) {
                db.execSQL(ItemsDeletedTable.createStatement())
            }
        }

        if (db.version < 18) {
            if (!DbUtils.columnExists(db, "tracks", "privacy")) {
                db.execSQL("ALTER TABLE tracks ADD privacy TEXT;")
            }
        }

        if (db.version < 19) {
            if (!DbUtils.columnExists(db, "tracks", "uuid")) {
                db.execSQL("ALTER TABLE tracks ADD uuid BYTE;")
            }
            // The index statement runs every time this step runs, whether or not uuid was just
            // added. IF NOT EXISTS keeps a repeated run from failing.
            db.execSQL("CREATE INDEX IF NOT EXISTS tracks_uuid ON tracks (uuid)")
        }
    }
}
