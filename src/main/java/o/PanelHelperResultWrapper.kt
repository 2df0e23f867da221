/*
 * Reads PanelHelper's current state at each call, not at construction, and hands it to the
 * callback.
 */
package o

internal class PanelHelperResultWrapper(
    private val callback: (PanelState) -> Unit
) : () -> Unit {

    override fun invoke() {
        callback(PanelHelper.currentState())
    }
}
