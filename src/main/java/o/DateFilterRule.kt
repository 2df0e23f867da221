package o

import com.dradenia.locus.core.gis.R
import java.util.Date

/**
 * Filter rule with selected date and type [DateMode]
 */
class DateFilterRule(val from: Date, val to: Date?, val mode: DateMode) : FilterRule {

    enum class DateMode(val nameResId: Int) {
        AFTER(R.string.after),
        BEFORE(R.string.before),
        BETWEEN(R.string.between)
    }

    /**
     * Build clause for Database query with give filter and mode
     *
     * @param filter filter name
     * @param mode date mode for filter
     * @return clause for database query
     */
    private fun buildClause(filter: String, mode: DateMode): String {

        val clause = StringBuilder("(")

        clause.append(
            when (mode) {
                // Compares epoch milliseconds with strict operators, so the boundary instant
                // itself is excluded. The filter name is inserted verbatim inside backticks.
                DateMode.BEFORE -> "`${filter}` < ${from.time}"
                DateMode.AFTER -> "`${filter}` > ${from.time}"
                DateMode.BETWEEN -> {

                    if (to == null) {
                        // With no end date, BETWEEN acts as AFTER. The nested call adds its own
                        // parentheses, giving "((...))".
                        buildClause(filter, DateMode.AFTER)
                    } else {
                        // Sorting lets a reversed range work, with from later than to.
                        val sortedDates = listOf(from, to).sorted()
                        val firstDate = sortedDates[0]
                        val secondDate = sortedDates[1]

                        "`${filter}` > ${firstDate.time} AND `${filter}` < ${secondDate.time}"
                    }
                }
            }
        )

        clause.append(")")

        return clause.toString()
    }

    /**
     * Build filterRule to clause string
     *
     * @param filter filter name
     * @param filterContext context of filtration
     * @return clause as String
     */
    override fun toClause(filter: String, filterContext: FilterContext): String {
        return buildClause(filter = filter, mode = mode)
    }
}
