package app

import com.dradenia.locus.core.gis.R
import java.io.File

/**
 * Prepare SpatiaLite table structure.
 */
internal class SpatialiteTableFixer(private val file: File, private val dbInfo: DatabaseInfo) {

    @Suppress("NestedBlockDepth")
    fun execute(): ActionResult {
        var db: SqliteDatabase? = null
        try {
            db = SqliteDatabase(file, 2)
            db.execute("PRAGMA journal_mode = OFF;")

            db.begin()

            // fix column formatting
            dbInfo.tables.filterIsInstance<TableInfo>().forEach { table ->
                table.meta?.getColumns(false)?.let { columns ->
                    val cols = columns.filter { col ->
                        listOf(ColumnType.DATE, ColumnType.DATE_ONLY).contains(col.type) &&
                                !col.name.startsWith("qg__")
                    }
                    // Columns already prefixed qg__ are filtered out above, so a companion column
                    // never gets a companion of its own.
                    cols.forEach { col ->

                        // check if virtual column exists already
                        val virtColName = "qg__${col.name}"
                        // Add the companion column and triggers only when it is missing, so
                        // running this again does not fail on a duplicate ALTER TABLE.
                        if (table.meta!!.indexOfColumn(virtColName) < 0) {
                            // prepare SQL
                            db.execute(
                                "ALTER TABLE ${table.name}" +
                                        " ADD COLUMN $virtColName DATETIME"
                            )
                            // After an update, copies the qg__ text value back into the original
                            // column as epoch milliseconds: strftime('%s') gives seconds, so 90
                            // seconds becomes 90000.
                            db.execute(
                                "CREATE TRIGGER IF NOT EXISTS qgis2lg_datetime_fix" +
                                        " AFTER UPDATE ON ${table.name} FOR EACH ROW BEGIN" +
                                        " UPDATE ${table.name} SET ${col.name} =" +
                                        " (strftime('%s', $virtColName) * 1000) WHERE rowid = old.rowid; END"
                            )
                            db.execute(
                                "CREATE TRIGGER IF NOT EXISTS qgis2lg_datetime_fix_ins" +
                                        " AFTER INSERT ON ${table.name} FOR EACH ROW BEGIN" +
                                        " UPDATE ${table.name} SET ${col.name} =" +
                                        " (strftime('%s', $virtColName) * 1000) WHERE rowid = new.rowid; END"
                            )
                        }

                        // Runs for every matching column, even one that already had a companion,
                        // so the text copy is refreshed from the millisecond value: 90000 / 1000
                        // gives 90 seconds after the epoch.
                        db.execute(
                            "UPDATE ${table.name} SET" +
                                    " $virtColName = strftime('%Y-%m-%d %H:%M:%f'," +
                                    " ${col.name} / 1000, 'unixepoch' )"
                        )
                    }
                }
            }

            // fix "POINT" geometry format issue
            if (Preferences.getBoolean(R.bool.param_export_multipoint_as_point)) {
                // Order matters: the POINT column must be filled from GEOMETRY before GEOMETRY is
                // discarded.
                dbInfo.tables.filterIsInstance<TableInfo>()
                    .filter { it.meta?.geometryType == SqliteDatabase.GeometryType.MULTIPOINT }
                    .forEach { table ->
                        db.execute(
                            "SELECT AddGeometryColumn('${table.name}'," +
                                    " 'GEOMETRY_POINT', ${table.meta?.srid}, 'POINT', 'XYZ')"
                        )

                        // fill the column
                        db.execute(
                            "UPDATE ${table.name} SET" +
                                    " GEOMETRY_POINT = CastToPoint(GEOMETRY)"
                        )

                        // delete invalid column
                        db.execute(
                            "SELECT DiscardGeometryColumn('${table.name}'," +
                                    " 'GEOMETRY')"
                        )
                    }
            }

            // commit all modifications
            db.commit()
        } finally {
            // Runs even when a statement throws; the exception still propagates and commit is
            // never reached.
            db?.close()
        }
        return ActionResult
            .success(Preferences.getString(R.string.process_successful))
    }

}
