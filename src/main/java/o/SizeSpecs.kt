/*
 * Wraps a float pixel size as a Compose CornerSize; both imported names are aliases of that one
 * type.
 */
package o

import androidx.compose.foundation.shape.CornerSize as SizeSpec
import androidx.compose.foundation.shape.CornerSize as sizeSpecOf

fun createSizeSpec(size: Float): SizeSpec = sizeSpecOf(size)
