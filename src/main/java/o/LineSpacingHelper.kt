/*
 * Turns fallback-font line spacing on or off on a StaticLayout builder before it is built.
 */
package o

import android.text.StaticLayout

internal object LineSpacingHelper {

    @JvmStatic
    public fun setFallbackEnabled(builder: StaticLayout.Builder, enabled: Boolean) {
        builder.setUseLineSpacingFromFallbacks(enabled)
    }
}
