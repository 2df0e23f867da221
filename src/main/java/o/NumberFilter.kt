package o

import com.dradenia.locus.core.R

/**
 * Filter of number values: a [condition] and its number(s), the second one for [Mode.BETWEEN]
 * only (as the data table search's [NumberPanel] makes it).
 */
class NumberFilter @JvmOverloads constructor(
    private val value1: Number? = null,
    private val value2: Number? = null,
    private val condition: Mode = Mode.EQUALS
) : FilterValue {

    fun getValue1(): Number? = value1

    fun getValue2(): Number? = value2

    fun getCondition(): Mode = condition

    /**
     * How a value is compared with the number(s) of the filter; its title and icon as listed in
     * the search panel.
     */
    enum class Mode(private val titleRes: Int, private val iconRes: Int) {
        EQUALS(R.string.equals, R.drawable.ic_equal),
        LESS_THAN(R.string.less_than, R.drawable.ic_less_than),
        MORE_THAN(R.string.greater_than, R.drawable.ic_greater_than),
        BETWEEN(R.string.between, R.drawable.ic_between);

        fun getTitleRes(): Int = titleRes

        fun getIconRes(): Int = iconRes
    }
}
