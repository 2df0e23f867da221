package o

/**
 * An item of the statistics: its name (a string resource, with an optional short form), how
 * often its value is refreshed, whether it is required, and how a value of type [T] is shown.
 */
abstract class StatsItemBase<T>(
    val nameId: Int,
    val shortNameId: Int?,
    val updateFrequency: Long,
    val required: Boolean,
) {

    /** The text that shows [value]. */
    abstract fun format(value: T): CharSequence
}
