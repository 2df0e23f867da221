/*
 * Zero-argument function that, when invoked, passes true to the fragment's compact update if
 * isCompact is set, otherwise to its selection update.
 */
package o

import kotlin.jvm.internal.Lambda

internal class StoreFragmentItemDetailUpdateTask(
    private val isCompact: Boolean,
    private val fragment: StoreFragmentItemDetail
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        applyState()
    }

    fun applyState() {
        if (isCompact) {
            fragment.updateCompact(true)
        } else {
            fragment.updateSelection(true)
        }
    }
}
