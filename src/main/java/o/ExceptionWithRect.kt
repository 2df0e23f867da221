package o

import android.graphics.Rect
import androidx.compose.ui.semantics.SemanticsNode

/**
 * Pairs a SemanticsNode with a Rect; neither may be null.
 */
class ExceptionWithRect(
    val exception: SemanticsNode,
    val rect: Rect,
)
