/*
 * Wraps the Android BoringLayout API: write measures single-style text, and createLayout builds
 * the layout from those measurements.
 */
package o

import android.text.BoringLayout
import android.text.Layout
import android.text.TextDirectionHeuristic
import android.text.TextPaint
import android.text.TextUtils

internal object AlphaGetMetadataErrorException {
    @JvmStatic
    fun write(text: CharSequence, paint: TextPaint, textDir: TextDirectionHeuristic): BoringLayout.Metrics? {
        // The direction is checked across the whole text, from 0 to its length, so any text judged
        // RTL returns null without calling isBoring.
        return if (!textDir.isRtl(text, 0, text.length)) {
            // isBoring returns null for text it cannot lay out as boring, and passing null makes
            // it allocate new Metrics.
            BoringLayout.isBoring(text, paint, null)
        } else {
            null
        }
    }

    @JvmStatic
    fun createLayout(source: CharSequence, paint: TextPaint, outerWidth: Int, align: Layout.Alignment, spacingMult: Float, spacingAdd: Float, metrics: BoringLayout.Metrics?, includePad: Boolean, ellipsize: TextUtils.TruncateAt?, ellipsizedWidth: Int
    ): BoringLayout = BoringLayout(source, paint, outerWidth, align, spacingMult, spacingAdd, metrics, includePad, ellipsize, ellipsizedWidth)
}
