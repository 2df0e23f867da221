/*
 * Builds an Android bitmap from Compose image bitmap settings. createBitmap turns the integer
 * config into an Android config through toConfig and the Compose color space through
 * obtainColorSpace, then hands both to Bitmap.createBitmap. Both functions need API 26 or higher.
 */
package o

import android.graphics.Bitmap
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.ui.graphics.ImageBitmapConfig
import androidx.compose.ui.graphics.colorspace.ColorSpace
import app.obtainColorSpace

object BitmapFactoryHelper {
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun createBitmap(width: Int, height: Int, config: Int, hasAlpha: Boolean, colorSpace: ColorSpace): Bitmap {
        // The null first argument is the DisplayMetrics parameter, so the bitmap gets no display
        // density.
        return Bitmap.createBitmap(null, width, height, toConfig(config), hasAlpha, obtainColorSpace(colorSpace))
    }

    /**
     * The Android config of an image bitmap config given by its value; an unknown value gives
     * ARGB_8888.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun toConfig(config: Int): Bitmap.Config {
        return when (config) {
            ImageBitmapConfig.Alpha8.value -> Bitmap.Config.ALPHA_8
            ImageBitmapConfig.Rgb565.value -> Bitmap.Config.RGB_565
            ImageBitmapConfig.F16.value -> Bitmap.Config.RGBA_F16
            // Gpu becomes HARDWARE, whose pixels can't be written after creation.
            ImageBitmapConfig.Gpu.value -> Bitmap.Config.HARDWARE
            else -> Bitmap.Config.ARGB_8888
        }
    }
}
