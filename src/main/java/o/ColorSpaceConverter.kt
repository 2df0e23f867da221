/*
 * Maps a getPricePerMonth value to an Android ColorSpace. Values equal to one of sixteen constants
 * read from setIntroductoryPrice.read get the matching platform named space. An instance of
 * `ProductDetail$WhenMappings` is turned into a new ColorSpace.Rgb, built from its white point and
 * either its transfer parameters or its pair of transfer functions. Any other value falls back to
 * sRGB.
 */
package o

import android.graphics.ColorSpace
import java.util.function.DoubleUnaryOperator

/**
 * Conversion of color spaces to Android [ColorSpace] instances.
 */
internal object ColorSpaceConverter {

    @JvmStatic
    fun colorSpace(month: getPricePerMonth): ColorSpace {
        // The branches are tested in order, so a value equal to a named constant gets the platform
        // space even if it is also a `ProductDetail$WhenMappings`.
        return when {
            month == setIntroductoryPrice.read.`PlaybackStateCompat$CustomAction`() -> ColorSpace.get(ColorSpace.Named.SRGB)
            month == setIntroductoryPrice.read.read() -> ColorSpace.get(ColorSpace.Named.ACES)
            month == setIntroductoryPrice.read.RemoteActionCompatParcelizer() -> ColorSpace.get(ColorSpace.Named.ACESCG)
            month == setIntroductoryPrice.read.write() -> ColorSpace.get(ColorSpace.Named.ADOBE_RGB)
            month == setIntroductoryPrice.read.IconCompatParcelizer() -> ColorSpace.get(ColorSpace.Named.BT2020)
            month == setIntroductoryPrice.read.`MediaBrowserCompat$CustomActionResultReceiver`() -> ColorSpace.get(ColorSpace.Named.BT709)
            month == setIntroductoryPrice.read.`MediaBrowserCompat$MediaItem`() -> ColorSpace.get(ColorSpace.Named.CIE_LAB)
            month == setIntroductoryPrice.read.`MediaBrowserCompat$SearchResultReceiver`() -> ColorSpace.get(ColorSpace.Named.CIE_XYZ)
            month == setIntroductoryPrice.read.`MediaBrowserCompat$ItemReceiver`() -> ColorSpace.get(ColorSpace.Named.DCI_P3)
            month == setIntroductoryPrice.read.MediaDescriptionCompat() -> ColorSpace.get(ColorSpace.Named.DISPLAY_P3)
            month == setIntroductoryPrice.read.RatingCompat() -> ColorSpace.get(ColorSpace.Named.EXTENDED_SRGB)
            month == setIntroductoryPrice.read.`MediaSessionCompat$QueueItem`() -> ColorSpace.get(ColorSpace.Named.LINEAR_EXTENDED_SRGB)
            month == setIntroductoryPrice.read.`MediaSessionCompat$Token`() -> ColorSpace.get(ColorSpace.Named.LINEAR_SRGB)
            month == setIntroductoryPrice.read.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`() -> ColorSpace.get(ColorSpace.Named.NTSC_1953)
            month == setIntroductoryPrice.read.`_access$001`() -> ColorSpace.get(ColorSpace.Named.PRO_PHOTO_RGB)
            month == setIntroductoryPrice.read.ResultReceiver() -> ColorSpace.get(ColorSpace.Named.SMPTE_C)
            month is `ProductDetail$WhenMappings` -> {
                val whitePoint = month.ParcelableVolumeInfo().read()
                val transferValues = month.RatingCompat()
                // RatingCompat() may return null. When it does not, its seven values fill the
                // TransferParameters constructor in order, as the coefficients a to g.
                val parameters = transferValues?.let {
                    ColorSpace.Rgb.TransferParameters(
                            it.RemoteActionCompatParcelizer(),
                            it.`MediaBrowserCompat$CustomActionResultReceiver`(),
                            it.write(),
                            it.IconCompatParcelizer(),
                            it.read(),
                            it.MediaDescriptionCompat(),
                            it.`MediaBrowserCompat$SearchResultReceiver`())
                }
                // With parameters, the four-argument Rgb constructor is used: write() supplies the
                // name and `MediaSessionCompat$QueueItem`() the primaries.
                if (parameters != null) {
                    ColorSpace.Rgb(
                            month.write(),
                            month.`MediaSessionCompat$QueueItem`(),
                            whitePoint,
                            parameters)
                } else {
                    // Without parameters, the Kotlin functions are wrapped as DoubleUnaryOperator.
                    // MediaDescriptionCompat() becomes the opto-electronic transfer (OETF) and
                    // MediaMetadataCompat() the electro-optical transfer (EOTF). The calls with
                    // index 0 supply the min and max of the value range.
                    val transferFunction = month.MediaDescriptionCompat()
                    val inverseFunction = month.MediaMetadataCompat()
                    ColorSpace.Rgb(
                            month.write(),
                            month.`MediaSessionCompat$QueueItem`(),
                            whitePoint,
                            DoubleUnaryOperator { transfer(transferFunction, it) },
                            DoubleUnaryOperator { transferInverse(inverseFunction, it) },
                            month.RemoteActionCompatParcelizer(0),
                            month.write(0))
                }
            }
            else -> ColorSpace.get(ColorSpace.Named.SRGB)
        }
    }

    /**
     * Applies the given function to d. It exists so the OETF lambda has a named target.
     */
    private fun transfer(ye: (Double) -> Double, d: Double): Double {
        return ye(d)
    }

    /**
     * Same as transfer, used for the EOTF lambda.
     */
    private fun transferInverse(ye: (Double) -> Double, d: Double): Double {
        return ye(d)
    }
}
