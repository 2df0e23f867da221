/*
 * Wraps a flow of visibility kinds so that each collection passes through an
 * UnspecifiedVisibilityCollector that keeps only NOT_SPECIFIED.
 */
package o

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only visibility kinds that are not specified. */
public class UnspecifiedVisibilityFilter(
    private val upstream: Flow<VisibilityMode.Kind>
) : Flow<VisibilityMode.Kind> {
    override suspend fun collect(collector: FlowCollector<VisibilityMode.Kind>) {
        // The upstream is collected again for each new collector.
        upstream.collect(
            UnspecifiedVisibilityCollector(
                collector,
            ),
        )
        
    }
}
