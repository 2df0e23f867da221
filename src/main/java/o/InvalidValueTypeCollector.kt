package o

import kotlinx.coroutines.flow.FlowCollector

public class InvalidValueTypeCollector(
    private val downstream: FlowCollector<ValueType>,
    private val collection: ItemsViewModel
) : FlowCollector<ValueType> {
    override suspend fun emit(value: ValueType) {
        // Each branch yields the type, or null when the text parses, and null never matches; "3.5"
        // passes INTEGER but drops DOUBLE.
        when(value) {
            (ValueType.INTEGER)
                    .takeIf {
                        // Read at each emission, not at subscription.
                        collection.valueText.value.toIntOrNull() == null
                    }, 
            (ValueType.DOUBLE)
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
