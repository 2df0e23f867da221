package app

import o.ListPreferenceEx
import o.getPreferredLanguageCode

/**
 * Shared composable lambda instances.
 */
@Suppress("UNCHECKED_CAST")
object GisComposables {

    /**
     * Each lambda is wrapped once under its own fixed key and kept here, so every use shares one
     * instance. The casts are unchecked.
     */
    val distanceIcon: (getPreferredLanguageCode, Int) -> Unit =
            ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
                    -895780376,
                    false,
                    DistanceIconLambda
            ) as (getPreferredLanguageCode, Int) -> Unit

    val metresText: (getPreferredLanguageCode, Int) -> Unit =
            ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
                    -1028104121,
                    false,
                    MetresTextLambda
            ) as (getPreferredLanguageCode, Int) -> Unit

    val emptyContent: (getPreferredLanguageCode, Int) -> Unit =
            ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
                    114892277,
                    false,
                    EmptyContentLambda
            ) as (getPreferredLanguageCode, Int) -> Unit

    val copyAttributeValuesText: (getPreferredLanguageCode, Int) -> Unit =
            ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
                    -1664916567,
                    false,
                    CopyAttributeValuesTextLambda
            ) as (getPreferredLanguageCode, Int) -> Unit

    val noContent: (getPreferredLanguageCode, Int) -> Unit =
            ListPreferenceEx.`MediaBrowserCompat$CustomActionResultReceiver`(
                    229417319,
                    false,
                    NoContentLambda
            ) as (getPreferredLanguageCode, Int) -> Unit
}
