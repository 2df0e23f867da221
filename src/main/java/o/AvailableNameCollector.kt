/*
 * Forwards a list of names only when the view model's entered name is non-blank and missing from
 * that list; other lists are dropped.
 */
package o

import kotlinx.coroutines.flow.FlowCollector

public class AvailableNameCollector(
    private val downstream: FlowCollector<List<String>>,
    private val collection: ItemsViewModel
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        when {
            // The name text is read again on every emission, so "a" with ["a", "b"] is dropped.
            !collection.nameText.value.isBlank()
                    && !value.contains(collection.nameText.value) -> {
                downstream.emit(
                    value,
                )
            }
            else -> {
            }
        }
        
    }
}
