/*
 * Forwards a value type only when the view model's current value text fails to parse as that type;
 * all other emissions are dropped.
 */
package o

import kotlinx.coroutines.flow.FlowCollector

public class InvalidValueTypeCollector(
    private val downstream: FlowCollector<AttributeType>,
    private val collection: ItemsViewModel
) : FlowCollector<AttributeType> {
    override suspend fun emit(value: AttributeType) {
        // Each branch is either the type itself or null from takeIf. A non-null value never
        // matches null, so INTEGER with "12" is dropped and INTEGER with "1.5" is forwarded.
        when(value) {
            (AttributeType.INTEGER)
                    .takeIf {
                        collection.valueText.value.toIntOrNull() == null
                    }, 
            (AttributeType.DOUBLE)
                    .takeIf {
                        collection.valueText.value.toDoubleOrNull() == null
                    } -> {
                downstream.emit(
                    value,
                )
            }
            else -> {
            }
        }
        
    }
}
