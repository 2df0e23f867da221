/*
 * Converts a Compose color space to the matching android.graphics.ColorSpace.
 */
package app

import android.graphics.ColorSpace
import androidx.compose.ui.graphics.colorspace.ColorSpace as ColorSpaceInfo
import androidx.compose.ui.graphics.toAndroidColorSpace

fun obtainColorSpace(colorSpace: ColorSpaceInfo): ColorSpace {
    return colorSpace.toAndroidColorSpace()
}
