/*
 * Attaches an EditorBoundsInfo to a CursorAnchorInfo builder, using one Compose Rect as both the
 * editor and the handwriting bounds.
 */
package app

import android.view.inputmethod.CursorAnchorInfo
import android.view.inputmethod.EditorBoundsInfo
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.toAndroidRectF

/**
 * Sets the editor and handwriting bounds of a [CursorAnchorInfo.Builder].
 */
internal object EditorBoundsHelper {
    /**
     * Returns the builder from setEditorBoundsInfo so calls can keep chaining.
     */
    @JvmStatic
    fun build(cursorAnchorInfoBuilder: CursorAnchorInfo.Builder, bounds: Rect): CursorAnchorInfo.Builder =
        cursorAnchorInfoBuilder.setEditorBoundsInfo(
            EditorBoundsInfo.Builder()
                .setEditorBounds(bounds.toAndroidRectF())
                .setHandwritingBounds(bounds.toAndroidRectF())
                .build(),
        )
}
