/*
 * Holds one shared wrapper per content object, each built with composableLambdaInstance under its
 * own fixed key and with false as the tracked flag.
 */
package app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance


/**
 * Shared composable lambda instances.
 */
@Suppress("UNCHECKED_CAST")
object GisComposables {

    /**
     * All five wrappers are created together when the object is first accessed, so callers reuse
     * the same instances; the cast only restores the two-argument function type.
     */
    val distanceIcon: (Composer, Int) -> Unit =
            composableLambdaInstance(
                    -895780376,
                    false,
                    DistanceIconLambda
            ) as (Composer, Int) -> Unit

    val metresText: (Composer, Int) -> Unit =
            composableLambdaInstance(
                    -1028104121,
                    false,
                    MetresTextLambda
            ) as (Composer, Int) -> Unit

    /**
     * emptyContent and noContent wrap separate objects with identical bodies, under different
     * keys.
     */
    val emptyContent: (Composer, Int) -> Unit =
            composableLambdaInstance(
                    114892277,
                    false,
                    EmptyContentLambda
            ) as (Composer, Int) -> Unit

    val copyAttributeValuesText: (Composer, Int) -> Unit =
            composableLambdaInstance(
                    -1664916567,
                    false,
                    CopyAttributeValuesTextLambda
            ) as (Composer, Int) -> Unit

    val noContent: (Composer, Int) -> Unit =
            composableLambdaInstance(
                    229417319,
                    false,
                    NoContentLambda
            ) as (Composer, Int) -> Unit
}
