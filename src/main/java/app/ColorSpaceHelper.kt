package app

import android.graphics.ColorSpace

/**
 * Converts a ColorSpaceInfo to the platform ColorSpace through ColorSpaceConversions.
 */
fun obtainColorSpace(colorSpace: ColorSpaceInfo): ColorSpace {
    return ColorSpaceConversions.toAndroidColorSpace(colorSpace)
}
