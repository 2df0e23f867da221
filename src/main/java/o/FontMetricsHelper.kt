/*
 * Line height is descent minus ascent, so descent 5 and ascent -20 give 25.
 */
package o

import android.graphics.Paint

object FontMetricsHelper {

    @JvmStatic
    public fun lineHeight(fmi: Paint.FontMetricsInt): Int {
        return fmi.descent - fmi.ascent
    }
}
