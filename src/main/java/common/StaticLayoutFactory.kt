package common

import android.text.StaticLayout

/**
 * Makes the static text layouts of [TextLayoutParams].
 */
internal interface StaticLayoutFactory {

    /**
     * Lays out the text of [params] into a new static layout.
     */
    fun createStaticLayout(params: TextLayoutParams): StaticLayout

    /**
     * Whether [layout] uses the line spacing of fallback fonts; [fallbackLineSpacing] is the flag
     * it was requested with.
     */
    fun isFallbackLineSpacing(layout: StaticLayout, fallbackLineSpacing: Boolean): Boolean
}
