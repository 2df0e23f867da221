package o

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that emits the first item of every received [List].
 */
internal class ListFlowMapper<T>(private val collector: FlowCollector<T>) : FlowCollector<List<T>> {
    /**
     * Throws NoSuchElementException on an empty list, so the source must never emit an empty list.
     */
    override suspend fun emit(value: List<T>) { collector.emit(value.first()) }
}
