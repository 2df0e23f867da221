/*
 * Adapts a nullable callback to a function type; null does nothing.
 */
package o

internal class ClickAction(
        private val action: (() -> Unit)?
) : () -> Unit {

    fun performAction() {
        action?.invoke()
    }

    override fun invoke() {
        performAction()
    }
}
