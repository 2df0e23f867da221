package app

import android.database.DatabaseUtils
import jsqlite.Stmt
import o.LogCategory
import o.LogFormatter
import o.LogLevel

class FeatureDataDbProvider(
    private val dbProvider: () -> FeatureDb?
) {

    /**
     * dbProvider is called again on each use, so every query sees the current database; a null
     * result throws IllegalStateException instead of returning empty.
     */
    private fun <R> withDb(block: FeatureDb.() -> R): R = (dbProvider()
        ?: throw IllegalStateException("FeatureDataDbProvider#withDb(), DB is closed (null)"))
        .block()

    /**
     * Returns the row IDs from the given [feature] table that match the provided [orderBy] filter.
     *
     * @param feature The table to query
     * @param selection Columns to sort by
     * @param orderBy Filter for the WHERE clause
     * @param limit [Query.TableQuery.limit]
     * @param offset Offset passed to [Query.TableQuery.limit]
     */
    fun queryRowIds(
        feature: Feature, selection: List<SortColumn> = listOf(), orderBy: QueryFilter =
            QueryFilter.none(),
        limit: Int? = null, offset: Int = 0
    ): List<Long> {
        // Throws if the feature has no sort mode.
        return runQuery(
            Query.TableQuery.select(listOf("rowid"))
                .from(feature.tableName())
                .where(orderBy.expression())
                .orderBy(selection, feature.sortMode()!!)
                .limit(limit, offset)
        )
            .map { it.rowId }
    }

    /**
     * Returns the table rows from the given [feature] table that match the provided [orderBy] filter.
     *
     * @param feature The table to query
     * @param columns Columns to include in the query
     * @param selection Columns to sort by
     * @param orderBy Filter for the WHERE clause
     * @param filter Sort mode applied to [selection]
     * @param limit [Query.TableQuery.limit]
     * @param offset Offset passed to [Query.TableQuery.limit]
     */
    fun queryRows(
        feature: Feature, columns: List<FeatureColumn>, selection: List<SortColumn> = listOf(),
        orderBy: QueryFilter, filter: SortMode, limit: Int? = null, offset: Int =
            0
    ): List<FeatureDataRow> {
        // With no value columns the query is skipped and the result is empty.
        if (columns.isEmpty()) return emptyList()
        return runQuery(
            Query.TableQuery.select(listOf("rowid", *columns.map { it.columnName() }.toTypedArray()))
                .from(feature.tableName())
                .where(orderBy.expression())
                .orderBy(selection, filter)
                .limit(limit, offset)
        )
    }

    /**
     * Return the first data record from the table, ordered by rowid.
     */
    fun firstRow(
        feature: Feature,
        columns: List<FeatureColumn>
    ): FeatureDataRow? =
        runQuery(Query.TableQuery.select(listOf("rowid", *columns.map { it.columnName() }.toTypedArray()))
            .from(feature.tableName())
            .orderBy(listOf(SortColumn.of("rowid")), feature.sortMode()!!)
            .limit(1))
            .firstOrNull()

    /**
     * Return the amount of rows of the given table that match the given criteria.
     *
     * @param feature Which is the table to query
     * @param orderBy With criteria, translated into the WHERE statement
     */
    fun count(
        feature: Feature,
        orderBy: QueryFilter =
            QueryFilter.none()
    ): Int {
        // A blank expression leaves out the WHERE clause, so every row is counted.
        val expr = orderBy.expression()
        val q = StringBuilder().append("SELECT COUNT(*) FROM ")
            .append(DatabaseUtils.sqlEscapeString(feature.tableName())).append(' ')
            .append(if (expr.isBlank()) "" else " WHERE $expr")
            .toString()

        return withDb {
            // COUNT(*) yields exactly one row, so a single step is enough to read column 0.
            val st = prepare(q)
            try {
                st.step()
                st.column_int(0)
            } finally {
                st.closeQuietly()
            }
        }
    }

    private fun runQuery(query: Query.TableQuery): List<FeatureDataRow> = withDb {
        val results = mutableListOf<FeatureDataRow>()
        var st: Stmt? = null
        try {
            val stmt = prepare(query.sql())
            st = stmt
            while (stmt.step()) {
                // If columnCount() is 3 (rowid plus two columns), data holds two values, read as
                // strings from result indexes 1 and 2.
                val id = stmt.column_long(0)
                // Column 0 holds the rowid, the remaining columns are the row values
                val data = Array<Any?>(query.columnCount() - 1) { stmt.column_string(it + 1) }
                results.add(FeatureDataRow(id, data))
            }
        } catch (e: Exception) {
            // Query errors are not rethrown; they are logged only when the current category admits
            // ERROR.
            val logCategory = LogCategory.default
            if (logCategory.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logCategory, null), "FeatureDataDbProvider#getFeatureData() db query failed")
            }
        } finally {
            // Runs on success and on failure, so the statement is always released.
            st?.closeQuietly()
        }
        // After a failure this holds the rows read before it, and is empty if prepare failed.
        results
    }

    class FeatureDataRow(
        val rowId: Long,
        /**
         * Row values, in the order of the queried columns that follow rowid.
         */
        val data: Array<Any?>
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FeatureDataRow) return false

            if (rowId != other.rowId) return false
            if (!data.contentEquals(other.data)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = rowId.hashCode()
            // Hashes the array contents, not the array reference.
            result = 31 * result + data.contentHashCode()
            return result
        }

        override fun toString(): String {
            // contentToString prints the values instead of the array identity.
            return "FeatureDataResultSet(rowId=$rowId, data=${data.contentToString()})"
        }

    }

}
