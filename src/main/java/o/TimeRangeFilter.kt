/*
 * Time source that converts both millisecond bounds to Timestamps and lets the supplied combine
 * function build the range.
 */
package o

private class TimeRangeFilter(
    override val isEnabled: Boolean,
    private val combine: (
        lowerTimestamp: Timestamp,
        upperTimestamp: Timestamp
    ) -> Ranged<Timestamp>
) : TimeSource {
    override fun range(
        lowerMillis: Long,
        upperMillis: Long
    ) = combine.invoke(Timestamp.of(lowerMillis), Timestamp.of(upperMillis))
}
