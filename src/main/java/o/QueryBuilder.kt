/*
 * Builds SQL query text by appending fragments to a single StringBuilder, so clauses appear in the
 * order the methods are called and callers must chain them in SQL clause order. A Builder is only
 * made through select, which starts the text. Column names are wrapped in backticks and the table
 * name in double quotes.
 */
package o

object QueryBuilder {

    class Builder private constructor(val numCols: Int) {
        private val sql = StringBuilder()
        /**
         * Keeps WHERE to a single keyword: later non-blank clauses are appended directly, with no
         * joining word, so the caller supplies any AND or OR.
         */
        private var hasWhere = false

        companion object {

            fun select(columns: List<String>): Builder {
                return Builder(columns.size).append("SELECT ")
                    .apply {
                        columns.joinTo(sql) { "`$it`" }
                    }
            }
        }

        private fun append(builder: Any?): Builder {
            sql.append(builder)
            return this
        }

        fun from(table: String): Builder {
            return append(" FROM \"$table\" ")
        }

        fun where(clause: String): Builder {
            if (!clause.isBlank()) {
                if (!hasWhere) {
                    append(" WHERE ")
                    hasWhere = true
                }
                append(clause)
            }
            return this
        }

        /**
         * A null limit appends nothing. Otherwise the offset comes first, so limit(10, 20) appends
         * " LIMIT 20, 10".
         */
        fun limit(limit: Int?, offset: Int = 0): Builder {
            if (limit == null) return this

            require(limit > 0) { "Limit must be a positive integer" }
            return append(" LIMIT $offset, $limit")
        }

        fun orderBy(columns: List<OrderColumn>, direction: OrderDirection): Builder {
            if (columns.isEmpty()) return this
            append(" ORDER BY ")
            columns.joinTo(sql) { ordering ->
                when (val col = direction.column(ordering.name)) {
                    is BooleanColumn -> {
                        // Boolean columns sort through CASE: '0' maps to 0, and NULL also maps to
                        // 0 when col.nullable is true. Every other value maps to 1. Other columns
                        // compare case-insensitively.
                        StringBuilder("CASE WHEN `${ordering.name}` = '0' ")
                            .append(if (col.nullable) "OR `${ordering.name}` IS NULL" else "")
                            .append(" THEN 0 ELSE 1  END ")
                            .append(ordering.order.name)
                            .toString()
                    }
                    else -> "`${ordering.name}` COLLATE NOCASE ${ordering.order.name}"
                }
            }

            return this
        }

        fun build() = sql.toString()
    }
}
