package o

import android.graphics.Bitmap

object BitmapFactoryHelper {
    /**
     * Null DisplayMetrics; the int config and color space are converted first.
     */
    @JvmStatic
    fun createBitmap(i: Int, i2: Int, config: Int, bl: Boolean, colorSpace: ColorSpaceType): Bitmap {
        return Bitmap.createBitmap(null, i, i2, LoCoinProductPaymentParamsDto.toConfig(config), bl, LoCoinProductPaymentDto.write(colorSpace))
    }
}
