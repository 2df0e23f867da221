package o

/**
 * Interface definition, that helps to provide values of type `V`.
 */
interface ValueProvider<V : ValueVector> {

    /**
     * Create new value from provided values.
     *
     * @param firstValue      first value
     * @param lastValue       last value
     * @param extraValue      extra value
     * @return new [V] value
     */
    fun create(firstValue: V, lastValue: V, extraValue: V): V

    /**
     * Update value at provided position.
     *
     * @param position        position of requested value
     * @param firstValue      first value
     * @param lastValue       last value
     * @param extraValue      extra value
     * @return new [V] value
     */
    fun update(position: Long, firstValue: V, lastValue: V, extraValue: V): V

    /**
     * Combine provided values at provided position.
     *
     * @param position        position of requested value
     * @param firstValue      first value
     * @param lastValue       last value
     * @param extraValue      extra value
     * @return new [V] value
     */
    fun combine(position: Long, firstValue: V, lastValue: V, extraValue: V): V

    /**
     * Measure provided values.
     * @param firstValue first value
     * @param lastValue last value
     * @param extraValue extra value
     * @return measured value
     */
    fun measure(firstValue: V, lastValue: V, extraValue: V): Long

    /**
     * Check if provider is empty.
     * @return `True` if provider is empty
     */
    val isEmpty: Boolean
}
