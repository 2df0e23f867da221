/*
 * Builds a parenthesised SQL test comparing a backticked column with 1 or 0, optionally also
 * matching NULL.
 */
package o

class SqlFilterBuilder(val kind: Kind) : FilterBuilder {
    override fun build(column: String, item: Item): String {

        val toggle = item as? ToggleItem
        // Only a ToggleItem can ask for NULL matching. For column a, IS_TRUE with nulls gives (`a`
        // == 1  OR `a` IS NULL).
        val includeNulls = toggle?.includeNull ?: false;
        return StringBuilder()
            .append("(")
            .append(when (kind) {
                Kind.IS_TRUE -> "`$column` == 1 ${if (includeNulls) " OR `$column` IS NULL" else ""}"
                Kind.IS_FALSE -> "`$column` == 0 ${if (includeNulls) " OR `$column` IS NULL" else ""}"
            })
            .append(')')
            .toString()
    }

    enum class Kind {
        IS_TRUE, IS_FALSE
    }
}
