package o

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each list of entries to the list of their texts. */
public class EntryTextFlow(
    private val upstream: Flow<List<ItemEntry>>
) : Flow<List<String>> {
    /**
     * Cold wrapper; mapping runs separately for every collector.
     */
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(
            EntryTextCollector(
                collector,
            ),
        )
        
    }
}
