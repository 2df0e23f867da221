package o

/**
 * Rule of a filter of a table's rows, turned into a clause of the database query that selects
 * the rows.
 */
interface FilterRule {

    /**
     * Build the clause of this rule.
     *
     * @param filter name of the filtered column
     * @param filterContext context of filtration
     * @return clause for the database query
     */
    fun toClause(filter: String, filterContext: FilterContext): String
}
