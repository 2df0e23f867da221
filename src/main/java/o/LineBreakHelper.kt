/*
 * Reads and sets StaticLayout line options: whether fallback line spacing is on, and the
 * line-break and word-break styles on a builder.
 */
package o

import android.graphics.text.LineBreakConfig
import android.text.StaticLayout

internal object LineBreakHelper {

    @JvmStatic
    public fun isFallbackEnabled(layout: StaticLayout): Boolean {
        return layout.isFallbackLineSpacingEnabled
    }

    @JvmStatic
    public fun setLineBreak(
        builder: StaticLayout.Builder,
        lineBreakStyle: Int,
        lineBreakWordStyle: Int
    ) {
        // Both styles go into one new config each call, and the int values are passed through
        // unchecked.
        builder.setLineBreakConfig(
            LineBreakConfig.Builder()
                .setLineBreakStyle(lineBreakStyle)
                .setLineBreakWordStyle(lineBreakWordStyle)
                .build()
        )
    }
}
