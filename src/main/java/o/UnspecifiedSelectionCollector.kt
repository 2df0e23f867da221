/*
 * Forwards a selection kind only when it is NOT_SPECIFIED; every other kind is dropped without
 * notice, so downstream sees only unspecified selections.
 */
package o

import kotlinx.coroutines.flow.FlowCollector

public class UnspecifiedSelectionCollector(
    private val downstream: FlowCollector<SelectionMode.Kind>
) : FlowCollector<SelectionMode.Kind> {
    override suspend fun emit(value: SelectionMode.Kind) {
        when(value) {
            SelectionMode.Kind.NOT_SPECIFIED -> {
                downstream.emit(
                    value,
                )
            }
            else -> {
            }
        }
        
    }
}
