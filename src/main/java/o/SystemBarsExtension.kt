package o

import app.SystemBarsColors

/**
 * An activity that colours its system bars: default colours, or current ones set over them.
 */
interface SystemBarsExtension {

    /** Drops the current colours; the default ones show. */
    fun clearSystemBarsColors()

    /** Colours set over the default ones, `null` for none. */
    fun getCurrentSystemBarsColors(): SystemBarsColors?

    fun setCurrentSystemBarsColors(value: SystemBarsColors?)

    /** Colours of the bars when none are set over them. */
    val defaultSystemBarsColors: SystemBarsColors?

    /** Colours the bars again with the current colours (or the default ones). */
    fun refreshSystemBarsColors()

    /** Starts colouring the bars of [activity], with [currentSystemBarsColors] set over the default ones. */
    fun registerSystemBarsColoring(activity: CoreActivity, currentSystemBarsColors: SystemBarsColors?)

    /** Colours the bars with [version], kept as the current colours. */
    fun updateSystemBarsColors(version: SystemBarsColors)
}
