/*
 * Adds a DATETIME shadow column to each date column of every table layer in the SpatiaLite file,
 * plus insert and update triggers that write the shadow value back into the original column as
 * epoch milliseconds, and then fills the shadow columns from the stored values. When a preference
 * is on, it also moves multipoint layers to a new POINT geometry column. All statements run in one
 * transaction that is committed at the end. Any exception reaches the caller without a commit.
 */
package app

import com.dradenia.locus.core.gis.R
import java.io.File
import o.GeometryType
import o.ProjectSource as DatabaseInfo
import app.LayerDb as TableInfo
import app.SpatialiteDb as SqliteDatabase
import o.AttributeType as ColumnType
import o.ResourceUtils as Preferences

/**
 * Prepare SpatiaLite table structure.
 */
internal class SpatialiteTableFixer(private val file: File, private val dbInfo: DatabaseInfo) {

    @Suppress("NestedBlockDepth")
    fun execute(): ActionResult {
        // Declared outside the try so the finally block can close it, and stays null if opening
        // the file throws.
        var db: SqliteDatabase? = null
        try {
            db = SqliteDatabase(file, 2)
            db.exec("PRAGMA journal_mode = OFF;")

            db.beginTransaction()

            // fix column formatting
            dbInfo.layers().filterIsInstance<TableInfo>().forEach { table ->
                table.getScheme()?.getAttributes(false)?.let { columns ->
                    val cols = columns.filter { col ->
                        listOf(ColumnType.DATE, ColumnType.DATE_ONLY).contains(col.getType()) &&
                                !col.getName().startsWith("qg__")
                    }
                    // Columns whose names already start with "qg__" are shadow columns and are
                    // skipped, so a column "created" yields only the shadow "qg__created".
                    cols.forEach { col ->

                        // check if virtual column exists already
                        val virtColName = "qg__${col.getName()}"
                        // Adds the column and triggers only when the schema lacks the shadow name,
                        // so a repeated run does not add them twice.
                        if (table.getScheme()!!.indexOfName(virtColName) < 0) {
                            // prepare SQL
                            db.exec(
                                "ALTER TABLE ${table.getId()}" +
                                        " ADD COLUMN $virtColName DATETIME"
                            )
                            // strftime('%s') turns the shadow text into whole epoch seconds, and
                            // multiplying by 1000 gives the milliseconds stored in the original
                            // column.
                            db.exec(
                                "CREATE TRIGGER IF NOT EXISTS qgis2lg_datetime_fix_${table.getId()}_${col.getName()}" +
                                        " AFTER UPDATE ON ${table.getId()} FOR EACH ROW BEGIN" +
                                        " UPDATE ${table.getId()} SET ${col.getName()} =" +
                                        " (strftime('%s', $virtColName) * 1000) WHERE rowid = old.rowid; END"
                            )
                            db.exec(
                                "CREATE TRIGGER IF NOT EXISTS qgis2lg_datetime_fix_ins_${table.getId()}_${col.getName()}" +
                                        " AFTER INSERT ON ${table.getId()} FOR EACH ROW BEGIN" +
                                        " UPDATE ${table.getId()} SET ${col.getName()} =" +
                                        " (strftime('%s', $virtColName) * 1000) WHERE rowid = new.rowid; END"
                            )
                        }

                        // Runs for every date column on every call, even when the shadow already
                        // existed, so shadow values are refreshed from the current millisecond
                        // values.
                        db.exec(
                            "UPDATE ${table.getId()} SET" +
                                    " $virtColName = strftime('%Y-%m-%d %H:%M:%f'," +
                                    " ${col.getName()} / 1000, 'unixepoch' )"
                        )
                    }
                }
            }

            // fix "POINT" geometry format issue
            if (Preferences.getBoolean(R.bool.param_export_multipoint_as_point)) {
                // The order of steps matters: CastToPoint reads GEOMETRY, so that column can be
                // discarded only after GEOMETRY_POINT is filled.
                dbInfo.layers().filterIsInstance<TableInfo>()
                    .filter { it.getGeometryType() == GeometryType.MULTIPOINT }
                    .forEach { table ->
                        db.exec(
                            "SELECT AddGeometryColumn('${table.getId()}'," +
                                    " 'GEOMETRY_POINT', ${table.getScheme()?.getCrsId()}, 'POINT', 'XYZ')"
                        )

                        // fill the column
                        db.exec(
                            "UPDATE ${table.getId()} SET" +
                                    " GEOMETRY_POINT = CastToPoint(GEOMETRY)"
                        )

                        // delete invalid column
                        db.exec(
                            "SELECT DiscardGeometryColumn('${table.getId()}'," +
                                    " 'GEOMETRY')"
                        )
                    }
            }

            // commit all modifications
            db.commit()
        } finally {
            // Runs on success and on failure, and on failure no commit is made.
            db?.close()
        }
        // Reached only when every statement and the commit succeeded.
        return ActionResult
            .success(Preferences.getString(R.string.process_successful))
    }

}
