/*
 * Forwards a visibility kind only when it is NOT_SPECIFIED; every other kind is dropped without
 * notice, so downstream sees only unspecified visibility.
 */
package o

import kotlinx.coroutines.flow.FlowCollector

public class UnspecifiedVisibilityCollector(
    private val downstream: FlowCollector<VisibilityMode.Kind>
) : FlowCollector<VisibilityMode.Kind> {
    override suspend fun emit(value: VisibilityMode.Kind) {
        when(value) {
            VisibilityMode.Kind.NOT_SPECIFIED -> {
                downstream.emit(
                    value,
                )
            }
            else -> {
            }
        }
        
    }
}
