package o

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on the names only while the entered name is not blank and not among them. */
public class AvailableNameFilter(
    private val upstream: Flow<List<String>>,
    private val par: ItemsViewModel
) : Flow<List<String>> {
    /**
     * The view model is handed to each collector, which reads the current name per list.
     */
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        upstream.collect(
            AvailableNameCollector(
                collector,
                par,
            ),
        )
        
    }
}
