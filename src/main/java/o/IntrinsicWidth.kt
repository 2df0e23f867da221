/*
 * Adds an intrinsic-width element to an existing modifier. Inspector metadata is attached only
 * when inspector info is enabled.
 */
package o

import androidx.compose.foundation.layout.IntrinsicWidthElement

fun applyIntrinsicWidth(defined: Modifier, intrinsicSize: IntrinsicSize): Modifier =
    defined.then(
        IntrinsicWidthElement(
            intrinsicSize,
            true,
            if (!isInspectorInfoEnabled)
                noInspectorInfo
            else {
                {
                    // These entries appear only in the inspector block; layout behaviour is the
                    // same either way.
                    name = "width"
                    properties.set("intrinsicSize", intrinsicSize)
                }
            },
        )
    )
