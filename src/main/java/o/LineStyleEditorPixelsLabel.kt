/*
 * Single-instance one-argument function that sets a spinner item's title to the localized pixels
 * string via invoke.
 */
package o

import com.dradenia.locus.core.R
import kotlin.jvm.internal.Lambda

internal object LineStyleEditorPixelsLabel : Lambda<Unit>(1), (SpinnerItem) -> Unit {
    fun setPixelsLabel(item: SpinnerItem) {
        val label = ResourceUtils.getString(R.string.pixels)
        item.setTitle(label)
    }

    override fun invoke(p1: SpinnerItem) {
        setPixelsLabel(p1)
    }
}
