package o

/**
 * Filter that turns itself into an SQL condition on one column.
 */
interface SqlFilter {

    /**
     * Builds the condition on [column]; values to bind go into [params]. An empty string means no
     * condition.
     */
    fun toSql(column: String, params: SqlParams): String
}
