package ui

import o.ListPreferenceEx
import o.benchmark
import o.flush
import o.getPreferredLanguageCode

object StateContent {

    /**
     * Each entry pairs one content object with its own fixed key. At runtime the cast checks only
     * for Function4; its type arguments go unchecked.
     */
    val writeLambda = ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
        458648515, false,
        LoadingBackgroundContent
    ) as Function4<flush, benchmark.CustomActionResultReceiver.read, getPreferredLanguageCode, Int, Unit>

    val remoteLambda = ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
        -426087292, false,
        LoadingIndicatorContent
    ) as Function4<flush, benchmark.CustomActionResultReceiver.read, getPreferredLanguageCode, Int, Unit>

    /**
     * Unlike the two loading entries, the second type argument here is the write type, which
     * matches ErrorIconContent.
     */
    val iconLambda = ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
        582910505, false,
        ErrorIconContent
    ) as Function4<flush, benchmark.CustomActionResultReceiver.write, getPreferredLanguageCode, Int, Unit>
}
