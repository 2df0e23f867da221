package ui

import o.ListPreferenceEx
import o.getPreferredLanguageCode

object EmptyContent {

    /**
     * Fixed key for this wrapper; the cast checks only for Function2.
     */
    val listenerLambda = ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
        994048597, false,
        EmptyContentLambda
    ) as Function2<getPreferredLanguageCode, Int, Unit>
}
