package app

import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.EditorBoundsInfo

/**
 * Sets the editor and handwriting bounds of a [CursorAnchorInfo.Builder].
 */
internal object EditorBoundsHelper {
    /**
     * The same rectangle is used for the editor and the handwriting bounds, each converted
     * separately.
     */
    @JvmStatic
    fun build(cursorAnchorInfoBuilder: CursorAnchorInfo.Builder, bounds: Rectangle): CursorAnchorInfo.Builder =
        cursorAnchorInfoBuilder.setEditorBoundsInfo(
            EditorBoundsInfo.Builder()
                .setEditorBounds(bounds.toRectF())
                .setHandwritingBounds(bounds.toRectF())
                .build(),
        )
}
