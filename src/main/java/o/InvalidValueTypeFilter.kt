package o

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on a value type only while the entered text cannot be parsed as that type. */
public class InvalidValueTypeFilter(
    private val upstream: Flow<AttributeType>,
    private val par: ItemsViewModel
) : Flow<AttributeType> {
    /**
     * The view model is handed to each collector, which reads its current text per value.
     */
    override suspend fun collect(collector: FlowCollector<AttributeType>) {
        upstream.collect(
            InvalidValueTypeCollector(
                collector,
                par,
            ),
        )
        
    }
}
