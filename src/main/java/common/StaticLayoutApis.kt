package common

import android.graphics.text.LineBreakConfig
import android.text.StaticLayout
import androidx.annotation.RequiresApi

/**
 * Static layout builder settings of API 26 (justification).
 */
@RequiresApi(26)
internal object JustificationApi26 {

    fun setJustificationMode(builder: StaticLayout.Builder, justificationMode: Int) {
        builder.setJustificationMode(justificationMode)
    }
}

/**
 * Static layout builder settings of API 28 (line spacing of fallback fonts).
 */
@RequiresApi(28)
internal object LineSpacingApi28 {

    fun setUseLineSpacingFromFallbacks(builder: StaticLayout.Builder, useFallbackLineSpacing: Boolean) {
        builder.setUseLineSpacingFromFallbacks(useFallbackLineSpacing)
    }
}

/**
 * Static layout settings of API 33 (line break config, asking a layout for its fallback spacing).
 */
@RequiresApi(33)
internal object LineBreakApi33 {

    fun setLineBreakConfig(builder: StaticLayout.Builder, lineBreakStyle: Int, lineBreakWordStyle: Int) {
        val config = LineBreakConfig.Builder()
            .setLineBreakStyle(lineBreakStyle)
            .setLineBreakWordStyle(lineBreakWordStyle)
            .build()
        builder.setLineBreakConfig(config)
    }

    fun isFallbackLineSpacing(layout: StaticLayout): Boolean = layout.isFallbackLineSpacingEnabled
}
