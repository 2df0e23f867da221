/*
 * A single shared receiver whose only event handler does nothing.
 */
package o

internal object NoopCallback : GetTargetFragmentUsageViolation.CustomActionResultReceiver {

    override fun onEvent() = Unit
}
