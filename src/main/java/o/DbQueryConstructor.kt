/*
 * Builds and runs SQL for one feature's table from its schema. The constructor derives the CREATE
 * TABLE text and two parallel lists, column names and value placeholders, once; the geometry
 * column is left out of CREATE TABLE and added by a separate AddGeometryColumn call. insert()
 * prepares a parameterized INSERT held in statement, which insertFeature() then binds and steps
 * for each row; updateFeature() prepares, runs and closes an UPDATE for one row.
 * insertFeatureSingle() instead builds a one-off INSERT with the values written into the SQL and
 * binds only the geometry. The table must exist (createTable(), then executeAddGeometry()) before
 * rows go in, and close() releases the held statement.
 */
package o

import android.util.Pair
import jsqlite.Stmt
import java.security.InvalidParameterException
import java.util.Date
import app.Logger4

class DbQueryConstructor(private val database: Database, private val feature: Feature) {

    /**
     * Throws NullPointerException at construction if the feature has no schema.
     */
    private val schema: Schema = feature.schema()!!

    /**
     * Shared by insert(), insertFeature() and updateFeature(); prepare() closes the previous
     * statement before replacing it.
     */
    private var statement: Stmt? = null

    private val createSql: String

    /**
     * Kept in schema attribute order once the constructor inserts the geometry entry, so index i
     * here matches attribute i and parameter i + 1.
     */
    private val columnNames: ArrayList<String> = ArrayList()
    private val placeholders: ArrayList<String> = ArrayList()
    private var addGeometrySql: String? = null

    init {
        // For attributes a, geom (geometry index 1) and a, the result is CREATE TABLE "t" ("a"
        // <type>, "a_1" <type>).
        val sbSql = StringBuilder("CREATE TABLE \"").append(feature.tableName()).append("\" (")

        val sbColumns = StringBuilder()

        for (i in 0 until schema.attributeCount()) {
            // The geometry column is added separately through AddGeometryColumn
            if (schema.geometryIndex() != i) {
                if (sbColumns.isNotEmpty()) sbColumns.append(", ")
                var attr = schema.attributeName(i)

                // Make duplicate column names unique with a numeric suffix
                var i2 = 0
                while (columnNames.contains(attr)) {
                    i2++
                    attr = schema.attributeName(i) + "_$i2"
                }

                sbColumns.apply {
                    append("\"")
                    append(attr)
                    append("\" ")
                    append((schema.attributeType(i).sqlType()))
                }
                columnNames.add(attr)
                placeholders.add("?")
            }
        }

        sbSql.apply {
            append(sbColumns.toString())
            append(")")
        }
        createSql = sbSql.toString()

        // A negative geometry index means the schema has no geometry, so addGeometrySql stays
        // null.
        schema.geometryIndex().takeIf { it >= 0 }?.let {

            val sqlFormat =
            "SELECT AddGeometryColumn(\"%s\", \"%s\", ${schema.srid()}, \"%s\", \"XYZ\")"
            addGeometrySql = String.format(
                sqlFormat, feature.tableName(),
                schema.attributeName(it),
                schema.geometryType()!!.name
            )

            // The loop skipped the geometry slot, so inserting at its index restores alignment:
            // with geometry at index 1 of 3, [a, c] becomes [a, geom, c].
            columnNames.add(it, schema.attributeName(it))
            // Empty for now; insertSql() and updateSql() overwrite it with the GeomFromWKB
            // expression.
            placeholders.add(it, "")
        }
    }

    fun createTable() {
        database.exec(createSql)
    }

    fun executeAddGeometry() {
        // Throws NullPointerException when the schema has no geometry column.
        database.exec(addGeometrySql!!)
    }

    fun executeOnTable(sql: String?) {
        database.execOn(feature.tableName(), sql!!)
    }

    fun insert() {
        // The prepared INSERT stays in statement for repeated insertFeature() calls until the next
        // prepare or close().
        prepare(insertSql())
    }

    fun insertFeature(
        attributes: Row,
        geometryType: Database.GeometryType,
        preferredXyz: Int,
        coordinatesLength: Int,
    ) {
        // Needs insert() first; with no prepared statement, bindAndStep() fails on statement!!.
        bindAndStep(attributes, geometryType, preferredXyz, coordinatesLength)
    }

    fun insertFeatureSingle(
        attributes: Row,
        geometryType: Database.GeometryType,
        preferredXyz: Int,
        coordinatesLength: Int,
    ) {
        var stmt: Stmt? = null
        try {

            // buildInsert() returns null when the geometry cannot be converted, and then nothing
            // is executed or logged.
            buildInsert(attributes, geometryType, preferredXyz, coordinatesLength)?.let {

                stmt = database.prepare(it.first)

                // Set the geometry WKB
                it.second?.let { g -> stmt!!.bind(1, JtsGeometryUtils.toWkb(g, coordinatesLength)) }
                stmt!!.step()
            }
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(
                    e,
                    LogFormatter.format(logConfig, null),
                    "doQueryInsertFeatureSingle($attributes, $geometryType, $preferredXyz, $coordinatesLength)"
                )
            }
        } finally {
            stmt?.let { Statements.close(it) }
        }
    }

    fun updateFeature(attributes: Row, geometryType: Database.GeometryType, preferredXyz: Int, coordinatesLength: Int) {

        // Substitutes the row id into the WHERE clause, for example ROWID=42.
        prepare(updateSql().replace("%1\$s", attributes.rowId().toString()))

        bindAndStep(attributes, geometryType, preferredXyz, coordinatesLength)

        // Because the UPDATE replaced and closed any statement prepared by insert(),
        // insertFeature() needs another insert() call after this.
        statement?.let { Statements.close(it) }
        statement = null
    }

    fun close() {
        statement?.let { Statements.close(it) }
    }

    val isReady
        get() = true

    private fun prepare(sql:String) {
        // Closing first keeps only one prepared statement alive per instance.
        statement?.let { Statements.close(it) }
        statement = database.prepare(sql)
    }

    private fun bindAndStep(attributes: Row, geometryType: Database.GeometryType, preferredXyz: Int, coordinatesLength: Int) {
        // Resets the statement so a statement that has already been stepped can run again with new
        // values.
        statement!!.reset()

        val writer = WkbWriter(coordinatesLength)

        // Parameter i + 1 is bound from attributes[i], so the Row must be in schema attribute
        // order.
        for (i in 0..attributes.size-1) {

            if (attributes[i] != null) {

                if (attributes[i] is Geometry) {

                    // A failed conversion throws here and is not caught in this class, so it
                    // reaches the caller of insertFeature() or updateFeature().
                    val geometry = GeometryConverter.threeD.convert(
                        attributes[i] as Geometry?, geometryType, preferredXyz, schema.srid(), coordinatesLength)
                        ?: throw InvalidParameterException("Invalid geometry")

                    statement!!.bind(i + 1, writer.write(geometry))
                } else {

                    val attrType = schema.attributeType(i)
                    val value = attributes[i]

                    // Skipped attribute types get no new bind for this row.
                    if (attrType.isSkipped) {
                        continue
                    }

                    if (value == null) {
                        statement!!.bind(i + 1)
                    } else if (AttributeType.BOOLEAN == attrType) {

                        statement!!.bind(
                            i + 1,
                            if (NumberParser.parseBoolean(value)) 1 else 0)

                    } else if (listOf(AttributeType.DATE, AttributeType.DATE_ONLY).contains(attrType)) {

                        // A Date is stored as epoch milliseconds; any other value is parsed from
                        // its string form with the default date format.
                        statement!!.bind(
                            i + 1,
                            (value as? Date)?.time
                                ?: parseTimeMillis(DateFormats.defaultFormat(), value.toString())
                        )
                    } else if (attrType.getJavaType() == Double::class.java) {
                        // The casts assume the value already has the schema's Java type; anything
                        // else throws ClassCastException.
                        statement!!.bind(i + 1, (value as Double))
                    } else if (attrType.getJavaType() == Int::class.java) {
                        statement!!.bind(i + 1, (value as Int))
                    } else if (attrType.getJavaType() == String::class.java) {
                        statement!!.bind(i + 1, value as String?)
                    } else {
                        // Unknown types are only logged and their parameter is not bound.
                        val logConfig = LogCategory.default
                        if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(
                                null,
                                LogFormatter.format(logConfig, null),
                                "executeFullStatement(), unknown attribute type $attrType"
                            )
                        }
                    }
                }
            } else {
                // A null attribute binds SQL NULL.
                statement!!.bind(i + 1)
            }
        }
        statement!!.step()
    }

    private fun insertSql(): String {

        val sbSql = StringBuilder("INSERT INTO \"")
        sbSql.append(feature.tableName())
        sbSql.append("\" (")

        for (i in columnNames.indices) {
            sbSql.append("\"")
            sbSql.append(columnNames[i])
            sbSql.append("\"")
            if (i < columnNames.size - 1) sbSql.append(", ")
        }

        sbSql.append(") VALUES (")

        // Use a placeholder for the geometry
        if (schema.geometryIndex() >= 0) placeholders[schema.geometryIndex()] = "GeomFromWKB(?, ${schema.srid()})"

        for (i in placeholders.indices) {
            sbSql.append(placeholders[i])
            if (i < placeholders.size - 1) sbSql.append(", ")
        }

        sbSql.append(")")

        return sbSql.toString()
    }

    /**
     * Writes every non-geometry value straight into the SQL and returns the SQL with the converted
     * geometry, or null if conversion fails.
     */
    private fun buildInsert(
            attributes: Row,
            geometryType: Database.GeometryType,
            preferredXyz: Int,
            coordinatesLength: Int
    ) : Pair<String, Geometry?>? {

        val sbSql = StringBuilder("INSERT INTO \"")
        sbSql.append(feature.tableName())
        sbSql.append("\" (")

        for (i in columnNames.indices) {
            sbSql.append("\"")
            sbSql.append(columnNames[i])
            sbSql.append("\"")
            if (i < columnNames.size - 1) sbSql.append(", ")
        }
        sbSql.append(") VALUES (")

        var resultGeometry: Geometry? = null

        // Reads attributes[i] for each column, so the Row needs at least as many entries as there
        // are columns.
        for (i in placeholders.indices) {

            if (attributes[i] != null) {

                if (attributes[i] is Geometry) {

                    resultGeometry = GeometryConverter.threeD.convert(
                            attributes[i] as Geometry?, geometryType, preferredXyz, schema.srid(), coordinatesLength) ?: return null

                    sbSql.append("GeomFromWKB(?, ${schema.srid()})")
                } else {

                    val attrType = schema.attributeType(i)

                    if (attrType == AttributeType.STRING) {
                        // O'Brien is written as 'O''Brien'.
                        sbSql.append("'")
                        // Double single quotes so the value stays one SQL literal
                        sbSql.append(attributes[i].toString().replace("'", "''"))
                        sbSql.append("'")
                    } else if (attrType == AttributeType.INTEGER || attrType == AttributeType.DOUBLE || attrType == AttributeType.AUTONUMBERING) {
                        appendLiteral(sbSql, attributes[i]!!)
                    } else if (listOf(AttributeType.DATE, AttributeType.DATE_ONLY).contains(attrType)) {

                        // Assumes the value is a Date; anything else throws, and
                        // insertFeatureSingle() logs the exception.
                        val date = attributes[i] as Date?
                        sbSql.append(date!!.time)
                    } else if (attrType == AttributeType.BOOLEAN) {

                        sbSql.append(if (NumberParser.parseBoolean(attributes[i])) 1 else 0)

                    } else if (attrType == AttributeType.ENUM) {

                        appendLiteral(sbSql, attributes[i]!!)
                    } else {
                        val logConfig = LogCategory.default
                        if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                            Logger4.e(
                                null,
                                LogFormatter.format(logConfig, null),
                                "DbQueryConstructor#generateQueryInsertSingle, Unsupported attribute type $attrType"
                            )
                        }
                        // An unsupported type is written as NULL so the value count still matches
                        // the column count.
                        sbSql.append("NULL")
                    }
                }
            } else {
                sbSql.append("NULL")
            }

            if (i < placeholders.size - 1) {
                sbSql.append(", ")
            }
        }

        sbSql.append(")")

        return Pair(sbSql.toString(), resultGeometry)
    }

    /**
     * Numbers go in unquoted (3.5 stays 3.5); anything else becomes a quoted string, so abc
     * becomes 'abc'.
     */
    private fun appendLiteral(sb: StringBuilder, value: Any) {
        if (value is Int || value is Long || value is Short || value is Byte || value is Double || value is Float) {
            sb.append(value)
        } else {
            // Double single quotes so the value stays one SQL literal
            sb.append("'").append(value.toString().replace("'", "''")).append("'")
        }
    }

    /**
     * Example result: UPDATE "t" SET "a"=?, "geom"=GeomFromWKB(?, 4326) WHERE ROWID=%1$s.
     */
    private fun updateSql(): String {
        val sbSql = StringBuilder("UPDATE \"").apply {

            append(feature.tableName())
            append("\" SET ")

            if (schema.geometryIndex() >= 0) placeholders[schema.geometryIndex()] = "GeomFromWKB(?, ${schema.srid()})"

            for (i in columnNames.indices) {

                append("\"")
                append(columnNames[i])
                append("\"")
                append("=")

                append(placeholders[i])
                if (i < columnNames.size - 1) append(", ")
            }

            // The row id placeholder is filled in by updateFeature()
            append(" WHERE ROWID=%1\$s")
        }

        return sbSql.toString()
    }

    companion object {
        const val MAX_ATTRIBUTES = 8
    }
}
