package o

import com.dradenia.locus.core.gis.R
import app.Logger4

/**
 * Helper class for validation of features.
 *
 * Constructor calls analyze feature list to inspect structure and types of all included geometry
 */
class FeatureValidator(
    private val database: SpatialDatabase,
    private val layer: Layer,
    private val schemaId: Int,
    private val features: MutableList<Feature>
) {

    /**
     * Geometry schema
     */
    private val schema: LayerSchema = layer.schema!!

    // counters
    private var pointCount: Int = 0
    private var multiPointCount: Int = 0
    private var lineCount: Int = 0
    private var multiLineCount: Int = 0
    private var polygonCount: Int = 0
    private var multiPolygonCount: Int = 0

    /**
     * Geometry type
     */
    private var geometryType: GeometryType? = null

    /**
     * Construction runs the analysis, so the caller's list is already pruned and the counters
     * filled before validate() is called.
     */
    init {
        // analyze all features
        analyze()
    }

    /**
     * Analyze feature list to inspect structure and types of all included geometry
     */
    private fun analyze() {
        // check size
        if (features.size == 0) {
            Diagnostics.warn("analyze(), features has no data")
            return
        }
        val crs = CrsHelper.current()
        // A false result skips the scan and leaves every counter at zero, so validate() on a
        // non-empty list then fails with 20060.
        if (!database.query(crs.projections().indexOf(schemaId), false)) {
            return
        }
        // check content
        var i = features.size - 1
        // Walks backwards so that removeAt(i) only shifts entries that were already visited.
        while (i >= 0) {
            val feature = features[i]
            val geom = feature.geometry
            if (geom == null) {
                Diagnostics.warn("analyze(), invalid (empty) geometry")
                // This removes the entry from the list passed in, so the caller sees the pruned
                // list too.
                features.removeAt(i)
                i--
                continue
            }
            // check if geometry is valid
            val GeometryCheckResult = GeometryFactory.validate(geom, false)
            if (!GeometryCheckResult.isValid) {
                Diagnostics.warn("analyze(), invalid feature geometry, feature:$feature, err:${GeometryCheckResult.message}")
                features.removeAt(i)
                i--
                continue
            }

            // store geometry specific counter
            if (geom is MapContext) pointCount++
            else if (geom is Envelope) multiPointCount++
            else if (geom is LineStringGeometry) lineCount++
            else if (geom is MultiLineStringGeometry) multiLineCount++
            else if (geom is GeometryContainer) polygonCount++
            else if (geom is MultiPolygonGeometry) {
                (geom as? MultiPolygonGeometry)?.prepare()
                // Only multipolygons are prepared here; the first matching type check in this
                // chain decides the counter.
                multiPolygonCount++
            } else {
                Diagnostics.warn("analyze(), invalid geometry type:$geom")
                features.removeAt(i)
                i--
                continue
            }
            // Reached only for kept features; removed ones decrement before continue.
            i--
        }
    }

    /**
     * Validate if given features can be stored to table.
     *
     * @return success, or error result if invalid.
     */
    fun validate(): ErrorResult {
        // check for empty layers
        if (features.size == 0) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "validate(), no data to add")
            }
            // Also reached when analyze() dropped every feature as invalid.
            return ErrorResult.create(
                20056,
                ResourceProvider.getString(R.string.layer_is_empty)
            )
        }

        // nullify current type
        geometryType = null

        // counts of loaded features by type
        val pC = pointCount
        val pM = multiPointCount
        val lC = lineCount
        val lM = multiLineCount
        val gC = polygonCount
        val gM = multiPolygonCount
        val sum = pC + pM + lC + lM + gC + gM

        // check if only one type is at given moment
        if ((pC > 0) || (pM > 0)) {
            // Mixed categories are rejected, e.g. 3 points plus 1 line gives sum 4, but pC + pM is
            // 3.
            if (pC + pM != sum) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(
                        null,
                        LogFormatter.format(logger, null),
                        "validate(), invalid counts of features, point: $pointCount, numMultiPoint: $multiPointCount, sum:$sum"
                    )
                }
                return ErrorResult.create(20057)
            }
            // A single multi geometry promotes the whole set, e.g. 5 points plus 1 multipoint
            // gives MULTIPOINT.
            geometryType = if (pM > 0) GeometryType.MULTIPOINT else GeometryType.POINT
        } else if ((lC > 0) || (lM > 0)) {
            if (lC + lM != sum) {
                Diagnostics.warn("validate(), invalid counts of features, numLine: $lineCount, numMultiLine: $multiLineCount, sum:$sum")
                return ErrorResult.create(20058)
            }
            geometryType = if (lM > 0) GeometryType.MULTILINESTRING else GeometryType.LINESTRING
        } else if ((gC > 0) || (gM > 0)) {
            if (gC + gM != sum) {
                Diagnostics.warn("validate(), invalid counts of features, numPolygon: $polygonCount, numMultiPolygon: $multiPolygonCount, sum:$sum")
                return ErrorResult.create(20059)
            }
            geometryType = (if (gM > 0) GeometryType.MULTIPOLYGON else GeometryType.POLYGON)
        }

        // check if we have legal geometry type
        geometryType?.let { type ->
            // check if type can by inserted into selected table
            when (schema.geometryType!!) {
                // A single-type table accepts only the matching single type, never its multi form.
                GeometryType.POINT -> {
                    if (type == GeometryType.POINT) return ErrorResult.success()
                }

                GeometryType.MULTIPOINT -> {
                    if (type == GeometryType.POINT || type == GeometryType.MULTIPOINT) {
                        // Multi tables also take single geometries; the type is raised to the
                        // table's type so the writers store everything as multi.
                        geometryType = GeometryType.MULTIPOINT
                        return ErrorResult.success()
                    }
                }

                GeometryType.LINESTRING -> {
                    if (type == GeometryType.LINESTRING) return ErrorResult.success()
                }

                GeometryType.MULTILINESTRING -> {
                    if (type == GeometryType.LINESTRING || type == GeometryType.MULTILINESTRING) {
                        geometryType = GeometryType.MULTILINESTRING
                        return ErrorResult.success()
                    }
                }

                GeometryType.POLYGON -> {
                    if (type == GeometryType.POLYGON) return ErrorResult.success()
                }

                GeometryType.MULTIPOLYGON -> {
                    if (type == GeometryType.POLYGON || type == GeometryType.MULTIPOLYGON) {
                        geometryType = GeometryType.MULTIPOLYGON
                        return ErrorResult.success()
                    }
                }
            }
            // Reached only when no branch above returned success.
            Diagnostics.warn("validate(), unable to insert '$type' into table with '${schema.geometryType}'")
            return ErrorResult.create(20061)
        } ?: run {
            // geometryType stays null when all counters are zero.
            Diagnostics.warn("validate(), unknown geometryType")
            return ErrorResult.create(20060)
        }
    }

    /**
     * Update selected features.
     */
    fun updateFeatures() {
        // prepare writer
        val connection = database.connection
        val writer = FeatureWriter(connection, layer)

        // begin transaction
        connection.beginTransaction()

        try {
            // get correct layerId
            val layerId = database.idOf(layer)

            // update features
            val num = features.size
            for (i in 0 until num) {
                val fe = features[i]
                // geometryType is set only by a successful validate(), so calling this first throws
                // here.
                writer.update(fe, geometryType!!, schemaId, layerId)
            }
        } catch (e: Exception) {
            try {
                connection.rollback()
            } catch (ee: Exception) {
                Diagnostics.warn(ee, "updateFeatures(), unable to rollback transaction")
            }
            throw e
        }

        // end transaction
        connection.endTransaction()
    }


    /**
     * Insert selected features to given table name.
     *
     * @param tableName table name where will be features stored
     * @param listener the listener for import progress
     */
    fun insertFeatures(
        tableName: String,
        listener: ProgressCallback?
    ) {
        // check if we must create new table
        var newTable = !database.connection.tableExists(tableName)

        // prepare writer
        val connection = database.connection
        val writer = FeatureWriter(connection, layer)
        if (newTable) {
            // create table
            writer.prepare()

            // create index
            writer.prepareIndex()

            // store extra columns
            val cols = ArrayList<Any>()
            for (colId in 0 until schema.getSize()) {
                cols.add(schema.column(colId))
            }

            for (obj in cols) {
                if ((obj !is ColumnSpec)) continue

                val col = obj
                if (col.name.isBlank()) continue

                // Only ColumnSpec entries with a non-blank name become extra columns, and only
                // when the table is new.
                database.addColumn(tableName, col.type, col.name)
            }
        }

        // insert features
        try {
            // fast insert via batch commands
            insertBatch(writer, listener)
        } catch (e: Exception) {
            // fallback to slow insert on known SQL error
            Diagnostics.warn(e, "insertFeatures()")

            try {
                // Discards the partial batch so that the slow pass, which starts again from the
                // first feature, does not add rows twice.
                connection.rollback()
            } catch (ee: Exception) {
                Diagnostics.warn(ee, "insertFeatures(), unable to rollback transaction")
            }

            // Only this exact error message triggers the fallback; any other failure is rethrown
            // after the rollback.
            if (e.message == "SQL logic error or missing database") {
                // Progress is reset because the slow pass reports from zero again.
                listener?.onProgress(0)
                insertSlow(writer, listener)
            } else {
                throw e
            }
        }

        // eventually finish writer
        if (newTable) writer.finish(schema.tableName)
    }

    /**
     * Insert features in a batch manner.
     *
     * @param writer   writer for writing
     * @param listener the listener for import progress
     */
    private fun insertBatch(writer: FeatureWriter, listener: ProgressCallback?) {
        Diagnostics.debug("insertFeaturesBatch()")

        // begin transaction
        database.connection.beginTransaction()

        // get correct layerId
        val layerId = database.idOf(layer)

        // start batch
        writer.beginBatch()

        // iterate over all features
        val num = features.size
        for (i in 0 until num) {
            // create and store parameters
            val fe = features[i]
            writer.insertBatch(fe, geometryType!!, schemaId, layerId)

            // invoke listener
            if (listener != null) {
                // Reports the share already done, e.g. 4 features give 0, 25, 50 and 75, so this
                // loop never reports 100.
                listener.onProgress(((i * 100.0) / features.size).toInt())
            }
        }

        // stop batch
        writer.endBatch()

        // finish
        database.connection.endTransaction()
    }

    /**
     * Fallback method for inserting features without batch.
     *
     * @param writer   writer for writing
     * @param listener the listener for import progress
     */
    private fun insertSlow(writer: FeatureWriter, listener: ProgressCallback?) {
        Diagnostics.debug("insertFeaturesSlow()")

        // begin transaction
        database.connection.beginTransaction()

        // get correct layerId
        val layerId = database.idOf(layer)

        // iterate over all features and store them
        val num = features.size
        for (i in 0 until num) {
            val fe = features[i]
            writer.insertSlow(fe, geometryType!!, schemaId, layerId)

            // invoke listener
            if (listener != null) {
                // Same progress formula as the batch path, e.g. 4 features give 0, 25, 50 and 75.
                listener.onProgress(((i * 100.0) / features.size).toInt())
            }
        }

        // finish
        database.connection.endTransaction()
    }
}
