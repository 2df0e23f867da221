package o

import com.dradenia.locus.core.R
import kotlin.jvm.internal.Lambda

/**
 * Single shared instance, usable wherever a one-argument item callback is expected.
 */
internal object LineStyleEditorPixelsLabel : Lambda<Unit>(1), (EventBusException) -> Unit {
    fun setPixelsLabel(item: EventBusException) {
        val label = ResourceUtils.getString(R.string.pixels)
        // Replaces any existing item text with the localized pixels string.
        item.setText(label)
    }

    override fun invoke(p1: EventBusException) {
        setPixelsLabel(p1)
    }
}
