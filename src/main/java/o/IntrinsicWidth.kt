package o

import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier

/**
 * Width follows the content's intrinsic size, and inspector info is attached only when inspection
 * is enabled.
 */
fun applyIntrinsicWidth(defined: Modifier, intrinsicSize: IntrinsicSize): Modifier =
    // the served width(IntrinsicSize) chains the intrinsic width element with incoming
    // constraints enforced and the "width" inspector info
    defined.width(intrinsicSize)
