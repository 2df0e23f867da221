package o

import android.view.View
import android.widget.LinearLayout

/**
 * Spacing between the buttons of a row (see [DragButtonPanel]).
 */
class SpacingHelper private constructor() {

    /**
     * Add a spacer of half the component padding at the end of [row].
     */
    fun applySpacing(row: LinearLayout) {
        val size = ResourceHelper.getDimension(com.dradenia.locus.core.R.dimen.component_padding_half)
        row.addView(View(row.context), LinearLayout.LayoutParams(size, size))
    }

    companion object {
        @JvmField
        val instance = SpacingHelper()
    }
}
