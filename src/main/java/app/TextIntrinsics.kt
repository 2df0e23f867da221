package app

import android.text.BoringLayout
import android.text.Layout
import android.text.TextPaint
import kotlin.math.ceil

/**
 * Measurement helper that computes text metrics and widths lazily and caches them.
 */
class TextIntrinsics(
    private val text: CharSequence,
    private val paint: TextPaint,
    private val textDirection: Int
) {
    /**
     * NaN means "not computed yet", since 0 is a valid width.
     */
    private var widthCache = Float.NaN
    private var textWidthCache = Float.NaN
    private var metricsCache: BoringLayout.Metrics? = null
    /**
     * A separate flag is needed because null is a valid cached result, meaning the text is not
     * boring.
     */
    private var metricsReady = false

    /**
     * Boring layout metrics of the text, computed once.
     *
     * @return [BoringLayout.Metrics] object or null if metrics are not possible
     */
    fun metrics(): BoringLayout.Metrics? {
        if (!metricsReady) {
            metricsCache = BoringLayoutFactory.isBoring(
                text,
                paint,
                textDirection.getTextDirectionHeuristic()
            )
            metricsReady = true
        }

        return metricsCache
    }

    /**
     * Raw text width, computed once and cached.
     */
    fun textWidth(): Float {
        return when {
            !textWidthCache.isNaN() -> textWidthCache
            else -> text.measure(paint).also { textWidthCache = it }
        }
    }

    /**
     * Width from the boring metrics or the desired width, padded where needed, computed once.
     */
    fun width(): Float {
        return when {
            !widthCache.isNaN() -> widthCache
            else -> (metrics()?.width?.toFloat()
                ?: ceil(Layout.getDesiredWidth(text, 0, text.length, paint)))
                .let { width ->
                    (if (width.needsPadding(text, paint)) width + 0.5f else width)
                        .also { widthCache = it }
                }
        }
    }
}
