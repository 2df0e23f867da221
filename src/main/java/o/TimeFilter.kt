package o

import com.dradenia.locus.core.R
import java.util.Date

/**
 * Filter of date and time values: a [condition] and its date(s), the second one for
 * [Mode.BETWEEN] (as the data table search's [DateFilterPanel] makes it).
 */
class TimeFilter @JvmOverloads constructor(
    private val dateFrom: Date? = null,
    private val dateTo: Date? = null,
    private val condition: Mode = Mode.AFTER
) : FilterValue {

    fun dateFrom(): Date? = dateFrom

    fun dateTo(): Date? = dateTo

    fun condition(): Mode = condition

    /**
     * How a value is compared with the time(s) of the filter; its title as listed in the search
     * panel.
     */
    enum class Mode(private val titleRes: Int) {
        AFTER(R.string.after),
        BEFORE(R.string.before),
        BETWEEN(R.string.between);

        fun titleId(): Int = titleRes
    }
}
