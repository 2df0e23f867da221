/*
 * Single shared SQLite helper for config.db under the app root's data/config folder, at schema
 * version 1. onCreate makes the store_items table (item_id, version_id) and the store_item_files
 * table (parent_id, relative_path, size), each with an index. getInstance creates the helper
 * lazily. closeInstance closes it and clears it, so the next getInstance opens a fresh one.
 */
package o;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class ConfigDbHelper extends SQLiteOpenHelper {
    protected static class StoreItemFilesSchema {
        static String createIndexSql() {
            StringBuilder sqlBuilder = new StringBuilder();
            // IF NOT EXISTS lets onCreate run this every time.
            sqlBuilder.append("CREATE INDEX IF NOT EXISTS " + "store_files_idx" + " ON " + "store_item_files" + " (" + "parent_id" + ");");
            return sqlBuilder.toString();
        }

        static String createTableSql() {
            StringBuilder sqlBuilder = new StringBuilder();
            // This has no IF NOT EXISTS, so onCreate checks hasTable before running it.
            sqlBuilder.append("CREATE TABLE " + "store_item_files" + " (");
            sqlBuilder.append("id" + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sqlBuilder.append("parent_id" + " INTEGER, ");
            sqlBuilder.append("relative_path" + " TEXT, ");
            sqlBuilder.append("size" + " INTEGER");
            sqlBuilder.append(");");
            return sqlBuilder.toString();
        }
    }

    protected static class StoreItemsSchema {
        static String createIndexSql() {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE INDEX IF NOT EXISTS " + "store_items_idx" + " ON " + "store_items" + " (" + "item_id" + "," + "version_id" + ");");
            return sqlBuilder.toString();
        }

        static String createTableSql() {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append("CREATE TABLE " + "store_items" + " (");
            sqlBuilder.append("id" + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sqlBuilder.append("item_id" + " INTEGER, ");
            sqlBuilder.append("version_id" + " INTEGER");
            sqlBuilder.append(");");
            return sqlBuilder.toString();
        }
    }

    private static ConfigDbHelper instance;

    /**
     * Both methods take the class lock and then the string lock in the same order. Creation and
     * closing therefore never overlap or deadlock with each other.
     */
    public static ConfigDbHelper getInstance() {
        ConfigDbHelper configDbHelper;
        synchronized (ConfigDbHelper.class) {
            if (instance == null) {
                synchronized ("ConfigDbHelper") {
                    if (instance == null) {
                        instance = new ConfigDbHelper();
                    }
                }
            }
            configDbHelper = instance;
        }
        return configDbHelper;
    }

    public static void closeInstance() {
        synchronized (ConfigDbHelper.class) {
            synchronized ("ConfigDbHelper") {
                if (instance != null) {
                    instance.close();
                }
                // Callers that still hold the old reference are left with a closed helper.
                instance = null;
            }
        }
    }

    private ConfigDbHelper() {
        super(AppContext.getContext(), new File(o.AppInfo.rootDir + "/data/config/config.db").getAbsolutePath(), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!DbUtils.hasTable(db, "store_items")) {
            db.execSQL(StoreItemsSchema.createTableSql());
        }
        db.execSQL(StoreItemsSchema.createIndexSql());
        if (!DbUtils.hasTable(db, "store_item_files")) {
            db.execSQL(StoreItemFilesSchema.createTableSql());
        }
        db.execSQL(StoreItemFilesSchema.createIndexSql());
    }

    /**
     * Version stays 1, so no migration runs here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overriding this stops SQLiteOpenHelper's default downgrade exception; the existing tables
     * are kept.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
