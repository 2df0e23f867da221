/*
 * Converts between Android Bitmap objects and the PlatformImage and ImageConfig types. wrap and
 * create produce AndroidBitmapImage wrappers, and unwrap gets the Bitmap back out. The two config
 * functions translate pixel formats in each direction, recognizing the F16 and hardware formats
 * only on API 26 and above.
 */
package app

import android.graphics.Bitmap
import android.os.Build
import android.util.DisplayMetrics

/* Bitmap conversions */
fun wrap(bitmap: Bitmap): PlatformImage {
    return AndroidBitmapImage(bitmap)
}

fun create(
    width: Int,
    height: Int,
    config: ImageConfig,
    hasAlpha: Boolean,
    colorSpace: ColorSpaceInfo
): PlatformImage {
    val value = toBitmapConfig(config)
    // On API 26+ the unconverted config and colorSpace go to Api26Bitmaps; below 26 colorSpace is
    // not used, and the converted Bitmap.Config plus setHasAlpha are applied instead.
    val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Api26Bitmaps.createBitmap(
            width, height, config, hasAlpha, colorSpace
        )
    } else {
        Bitmap.createBitmap(null as DisplayMetrics?, width, height, value).apply {
            setHasAlpha(hasAlpha)
        }
    }

    return AndroidBitmapImage(bitmap)
}

fun unwrap(items: PlatformImage): Bitmap {
    // Any PlatformImage that is not an AndroidBitmapImage throws UnsupportedOperationException.
    if (items !is AndroidBitmapImage) throw UnsupportedOperationException(
        "Unable to obtain android.graphics.Bitmap"
    )

    return items.bitmap
}

/**
 * RgbaF16 and Hardware below API 26, and any unmatched config, fall back to ARGB_8888.
 */
fun toBitmapConfig(config: ImageConfig): Bitmap.Config {
    return if (config == ImageConfig.Argb8888) {
        Bitmap.Config.ARGB_8888
    } else if (config == ImageConfig.Alpha8) {
        Bitmap.Config.ALPHA_8
    } else if (config == ImageConfig.Rgb565) {
        Bitmap.Config.RGB_565
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        config == ImageConfig.RgbaF16
    ) {
        Bitmap.Config.RGBA_F16
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
        config == ImageConfig.Hardware
    ) {
        Bitmap.Config.HARDWARE
    } else {
        Bitmap.Config.ARGB_8888
    }
}

fun fromBitmapConfig(config: Bitmap.Config): ImageConfig {
    return when (config) {
        Bitmap.Config.ALPHA_8 -> ImageConfig.Alpha8
        Bitmap.Config.RGB_565 -> ImageConfig.Rgb565
        // ARGB_4444 maps to Argb8888, so a round trip yields ARGB_8888, not ARGB_4444.
        Bitmap.Config.ARGB_4444 -> ImageConfig.Argb8888
        else -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.RGBA_F16) {
                return ImageConfig.RgbaF16
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.HARDWARE) {
                return ImageConfig.Hardware
            }

            return ImageConfig.Argb8888
        }
    }
}
