/*
 * Builds and upgrades the SQLite schema that holds categories and waypoints. Construction passes
 * the database name and the number 12 to BaseDatabaseHelper, whose onCreateTables and
 * onUpgradeTables hooks are overridden here. A new database gets both tables at once. An existing
 * one goes through a chain of version checks, each adding what later versions expect. The settings
 * object is only written to, by the version 9 step, which sets its requiresUpgrade flag.
 */
package o

import android.database.sqlite.SQLiteDatabase

class DatabaseMigration : BaseDatabaseHelper {

    /**
     * Held only so the version 9 step can set requiresUpgrade on it.
     */
    private val settings: DriverConfig.Settings

    /**
     * The 12 passed up is the same number as the last step in onUpgradeTables, which checks
     * db.version < 12.
     */
    constructor(settings: DriverConfig.Settings, name: String) : super(name, 12) {
        this.settings = settings
    }

    override fun onCreateTables(db: SQLiteDatabase) {
        // category
        db.execSQL("CREATE TABLE categories " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT," +
                "icon TEXT," +
                "extra_style BYTE);")

        // waypoint
        db.execSQL("CREATE TABLE waypoints " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "parent_id INTEGER, " +
                "track_id INTEGER, " +
                "rw_mode TEXT, " +
                "name TEXT, " +
                "name_testing TEXT, " +
                "extra_data BYTE, " +
                "extra_icon TEXT, " +
                "extra_style BYTE, " +
                "extra_gc_simple BYTE, " +
                "extra_gc BYTE, " +
                "longitude INTEGER, " +
                "latitude INTEGER, " +
                "time_created INTEGER, " +
                "time INTEGER, " +
                "elevation FLOAT, " +
                "speed FLOAT, " +
                "bearing FLOAT, " +
                "accuracy FLOAT, " +
                "privacy TEXT, " +
                "uuid BYTE);")
    }

    /**
     * Each block is a separate if, not an else-if, so a database several versions behind runs
     * every later step in ascending order. For example, db.version 9 skips the first eight blocks
     * and then applies the version 10, 11 and 12 steps.
     */
    override fun onUpgradeTables(db: SQLiteDatabase) {
        // check version specific upgrades
        if (db.version < 2) {
            // add index on _id
            db.execSQL("CREATE INDEX IF NOT EXISTS waypoints_id " +
                    "ON waypoints (_id)")

            // add index on name_testing and parent_id
            db.execSQL("CREATE INDEX IF NOT EXISTS waypoints_query_exists " +
                    "ON waypoints (" +
                    "name_testing, " +
                    "parent_id)")
        }
        // In SQLite, ALTER TABLE ADD fails if the column already exists. For that reason each
        // column addition below is guarded by DbUtils.columnExists, so a step can run against a
        // table that already has the column.
        if (db.version < 3) {
            // test if table contains column named extra_style
            if (!DbUtils.columnExists(db,
                            "categories",
                            "extra_style")) {
                db.execSQL("ALTER TABLE categories" +
                        " ADD extra_style BYTE;")
            }
        }
        if (db.version < 4) {
            if (!DbUtils.columnExists(db,
                            "waypoints",
                            "time_created")) {
                db.execSQL("ALTER TABLE waypoints" +
                        " ADD time_created INTEGER;")
            }
        }
        if (db.version < 5) {
            // IF NOT EXISTS keeps this create harmless when folder_group is already there, so only
            // the group_id column needs a guard.
            db.execSQL("CREATE TABLE IF NOT EXISTS folder_group" +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);")
            if (!DbUtils.columnExists(db,
                            "categories",
                            "group_id")) {
                db.execSQL("ALTER TABLE categories" +
                        " ADD group_id INTEGER;")
            }
        }
        if (db.version < 6) {
            if (!DbUtils.columnExists(db,
                            "categories",
                            "labels_mode")) {
                db.execSQL("ALTER TABLE categories" +
                        " ADD labels_mode INTEGER;")
            }
        }
        if (db.version < 7) {
            if (!DbUtils.columnExists(db,
                            "waypoints",
                            "rw_mode")) {
                db.execSQL("ALTER TABLE waypoints" +
                        " ADD rw_mode TEXT;")
            }
        }
        if (db.version < 8) {
            LabelExtractor.Companion.upgradeToVersion8(db)
        }
        // This step changes no schema; it only marks the settings so the upgrade work is done
        // outside this helper.
        if (db.version < 9) {
            settings.requiresUpgrade = true
        }
        if (db.version < 10) {
            LabelExtractor.Companion.upgradeToVersion10(db)
            // Checked first, so ItemsDeletedTable.createStatement runs only when items_deleted is
            // absent.
            if (!DbUtils.tableExists(db, "items_deleted")) {
                db.execSQL(ItemsDeletedTable.createStatement())
            }
        }
        if (db.version < 11) {
            if (!DbUtils.columnExists(db,
                            "waypoints",
                            "privacy")) {
                db.execSQL("ALTER TABLE waypoints" +
                        " ADD privacy TEXT;")
            }
        }
        // The uuid column is ensured before the index on it is created, so a database that reaches
        // this step without the column still gets a valid index.
        if (db.version < 12) {
            if (!DbUtils.columnExists(db,
                            "waypoints",
                            "uuid")) {
                db.execSQL("ALTER TABLE waypoints" +
                        " ADD uuid BYTE;")
            }

            // add index on uuid
            db.execSQL("CREATE INDEX IF NOT EXISTS waypoints_uuid " +
                    "ON waypoints" +
                    " (uuid)")
        }
    }
}
