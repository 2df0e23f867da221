/*
 * Forwards each emitted entry list as the list of its entries' texts, in the same order.
 */
package o

import kotlinx.coroutines.flow.FlowCollector

public class EntryTextCollector(
    private val downstream: FlowCollector<List<String>>
) : FlowCollector<List<ItemEntry>> {
    override suspend fun emit(value: List<ItemEntry>) {
        downstream.emit(
            value.map(ItemEntry::text),
        )
        
    }
}
