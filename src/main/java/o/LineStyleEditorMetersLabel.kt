/*
 * Single-instance one-argument function that sets an item's text to the localized meters string;
 * invoke delegates to setMetersLabel.
 */
package o

import com.dradenia.locus.core.R
import kotlin.jvm.internal.Lambda

internal object LineStyleEditorMetersLabel : Lambda<Unit>(1), (EventBusException) -> Unit {
    fun setMetersLabel(item: EventBusException) {
        val label = ResourceUtils.getString(R.string.meters)
        item.setText(label)
    }

    override fun invoke(p1: EventBusException) {
        setMetersLabel(p1)
    }
}
