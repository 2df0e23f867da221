package o

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only selection kinds that are not specified. */
public class UnspecifiedSelectionFilter(
    private val upstream: Flow<SelectionMode.Kind>
) : Flow<SelectionMode.Kind> {
    /**
     * Each collection wraps the upstream anew, so filtering restarts with every collector.
     */
    override suspend fun collect(collector: FlowCollector<SelectionMode.Kind>) {
        upstream.collect(
            UnspecifiedSelectionCollector(
                collector,
            ),
        )
        
    }
}
