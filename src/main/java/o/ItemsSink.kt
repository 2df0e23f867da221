package o

/**
 * Interface for items change signaling between list and consumer.
 */
interface ItemsSink {

    /**
     * Called when items for list are computed and are ready to be displayed.
     * Once called, sink is responsible to process items and use them.
     *
     * @param items list of items to be used for list
     */
    fun submit(items: Iterable<Row>)

    /**
     * Called when sink should be refreshed.
     */
    fun refresh()
}
