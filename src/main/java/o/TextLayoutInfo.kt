package o

import androidx.compose.foundation.layout.RowScope as setPrecomputedText

/**
 * Declares no members of its own; everything comes from setPrecomputedText.
 */
interface TextLayoutInfo : setPrecomputedText
