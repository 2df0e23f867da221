/*
 * Wraps the list's dismiss method as a zero-argument function so it can be handed over as a
 * callback.
 */
package o

import kotlin.jvm.internal.FunctionReference

/**
 * `() -> Unit` adapter forwarding to `PrimitiveInlineList.dismiss()`.
 */
private class DismissAction(receiver: Any) : FunctionReference(0, receiver, PrimitiveInlineList::class.java, "dismiss", "dismiss()V", 0), Function0<Unit> {
    override fun invoke() = (receiver as PrimitiveInlineList).dismiss()
}
