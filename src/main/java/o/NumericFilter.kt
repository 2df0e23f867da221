package o

import com.dradenia.locus.core.gis.R

/**
 * Filter on a numeric column.
 */
class NumericFilter(val first: Number?, val second: Number?, val type: Comparison) : SqlFilter {

    /**
     * Comparison type.
     */
    enum class Comparison(val nameResId: Int, val iconResId: Int) {

        /**
         * Value is equal to given threshold.
         */
        EQUALS(R.string.equals, R.drawable.ic_equal),

        /**
         * Value is lower than given threshold.
         */
        LESS_THAN(R.string.less_than, R.drawable.ic_less_than),

        /**
         * Value is higher than given threshold.
         */
        MORE_THAN(R.string.greater_than, R.drawable.ic_greater_than),

        /**
         * Value is between two specified values.
         */
        BETWEEN(R.string.between, R.drawable.ic_dots_horizontal)
    }

    /**
     * Convert this filter to valid SQL filtering.
     */
    override fun toSql(column: String, params: SqlParams): String {
        // do we have anything?
        if (first == null || (type == Comparison.BETWEEN && second == null)) {
            // An empty string means no condition. A BETWEEN filter is dropped if either bound is
            // missing; other types only need the first value.
            return ""
        }

        // switch logic
        val main = when (type) {
            Comparison.EQUALS -> { "`$column` == $first" }
            Comparison.LESS_THAN -> { "`$column` < $first" }
            Comparison.MORE_THAN -> { "`$column` > $first" }
            // Bounds may come in either order and are inclusive. With first=10 and second=5, a
            // value of 7 matches the second branch.
            Comparison.BETWEEN -> {
                "(`$column` >= $first AND `$column` <= $second) OR (`$column` <= $first AND `$column` >= $second)"
            }
        }
        // Outer parentheses keep the condition intact when it is joined with other conditions by
        // AND or OR.
        return "($main)"
    }
}
