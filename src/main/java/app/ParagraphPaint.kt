package app

import o.ActiveSubscriptionParams
import o.`SSLConfig$LoadException`
import o.VoucherDetail
import o.getAutoResumeTimeMillis
import o.getExpiryMillisOriginal
import o.getPurchasable
import o.getRefundedLoCoinMicros
import o.setOnSingleFlingListener

/**
 * Paints the paragraph with a color, using defaults for the omitted arguments.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun `SSLConfig$LoadException`.paint(
    canvas: getExpiryMillisOriginal,
    color: Long = getRefundedLoCoinMicros.`MediaBrowserCompat$CustomActionResultReceiver`.`MediaBrowserCompat$SearchResultReceiver`(),
    shadow: getPurchasable? = null,
    decoration: setOnSingleFlingListener? = null,
    drawStyle: ActiveSubscriptionParams? = null,
    blendMode: Int = VoucherDetail.write.`MediaBrowserCompat$CustomActionResultReceiver`()
) = IconCompatParcelizer(
    canvas, color, shadow, decoration, drawStyle, blendMode
)

/**
 * Paints the paragraph with a brush, using defaults for the omitted arguments.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun `SSLConfig$LoadException`.paintBrush(
    canvas: getExpiryMillisOriginal,
    brush: getAutoResumeTimeMillis,
    alpha: Float = Float.NaN,
    shadow: getPurchasable? = null,
    decoration: setOnSingleFlingListener? = null,
    drawStyle: ActiveSubscriptionParams? = null,
    blendMode: Int = VoucherDetail.write.`MediaBrowserCompat$CustomActionResultReceiver`()
) = IconCompatParcelizer(
    canvas, brush, alpha, shadow, decoration, drawStyle, blendMode
)
