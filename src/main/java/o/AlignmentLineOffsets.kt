/*
 * Adds Modifiers that pad around an alignment line, and measures and places a single placeable
 * with that padding. alignmentLineOffsetDp wraps the receiver with an AlignmentLineOffsetDpElement
 * holding the line and the before and after amounts, and padding chains up to two such elements,
 * one for each non-default amount. computeRating measures the placeable, reads the line's
 * position, turns the before and after amounts into start and end padding along one axis, and
 * returns a layout sized to hold them. isMetadataRequest picks that axis: when it is true the
 * padding goes into height and offsetY, otherwise into width and offsetX.
 */
package o

import androidx.compose.ui.Modifier

import androidx.compose.foundation.layout.AlignmentLineOffsetDpElement

fun getValidTillDefined.alignmentLineOffsetDp(
    module: SensorModule,
    before: setFitBars = setFitBars.RemoteActionCompatParcelizer.RemoteActionCompatParcelizer(),
    after: setFitBars = setFitBars.RemoteActionCompatParcelizer.RemoteActionCompatParcelizer(),
): Modifier {
    // Inspector info is built only when EnumerationsViewModel.write() is true, recording the name
    // "paddingFrom" and the three arguments; otherwise the value from
    // EnumerationsViewModel.IconCompatParcelizer() is passed instead.
    val inspectorInfo: (AddEditRuleDialog) -> Unit = if (EnumerationsViewModel.write()) {
        { info ->
            info.write("paddingFrom")
            info.write().write("alignmentLine", module)
            info.write().write("before", before)
            info.write().write("after", after)
        }
    } else {
        EnumerationsViewModel.IconCompatParcelizer()
    }
    return this.IconCompatParcelizer(
        AlignmentLineOffsetDpElement(module, before, after, inspectorInfo)
    )
}

/**
 * An amount equal to the default sentinel adds getValidTillDefined itself rather than an element,
 * so two default amounts add no alignment-line element; before uses the line from
 * WeatherViewModel.RemoteActionCompatParcelizer() and after uses the one from
 * WeatherViewModel.write().
 */
fun getValidTillDefined.padding(before: setFitBars, after: setFitBars): Modifier {
    return this.IconCompatParcelizer(
        if (before != setFitBars.RemoteActionCompatParcelizer.RemoteActionCompatParcelizer()) {
            getValidTillDefined.alignmentLineOffsetDp(
                WeatherViewModel.RemoteActionCompatParcelizer(),
                before = before
            )
        } else {
            getValidTillDefined
        }
    ).IconCompatParcelizer(
        if (after != setFitBars.RemoteActionCompatParcelizer.RemoteActionCompatParcelizer()) {
            getValidTillDefined.alignmentLineOffsetDp(
                WeatherViewModel.write(),
                after = after
            )
        } else {
            getValidTillDefined
        }
    )
}

private fun computeRating(
    rated: getRated,
    module: SensorModule,
    before: setFitBars,
    after: setFitBars,
    paging: setPaging,
    maxValue: Long,
): getRating {
    // Measures with constraints built from maxValue; the two calls differ only in their trailing
    // argument, which is chosen by the axis.
    val placeable = paging.RemoteActionCompatParcelizer(
        if (isMetadataRequest(module)) {
            setDrawBarShadow.`MediaBrowserCompat$CustomActionResultReceiver`(maxValue, 0, 0, 0, 0, 11, null)
        } else {
            setDrawBarShadow.`MediaBrowserCompat$CustomActionResultReceiver`(maxValue, 0, 0, 0, 0, 14, null)
        }
    )

    // Int.MIN_VALUE means the line has no position, treated as 0
    val rawStart = placeable.IconCompatParcelizer(module).let {
        if (it == Int.MIN_VALUE) 0 else it
    }
    // rawEnd is the placeable's size along the padded axis and base is the bound derived from
    // maxValue on that axis; both limit the clamps below.
    val rawEnd = if (isMetadataRequest(module)) {
        placeable.m_()
    } else {
        placeable.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`()
    }

    val base = if (isMetadataRequest(module)) {
        setDrawBarShadow.MediaDescriptionCompat(maxValue)
    } else {
        setDrawBarShadow.MediaMetadataCompat(maxValue)
    }

    val startPaddingX = if (before != setFitBars.RemoteActionCompatParcelizer.RemoteActionCompatParcelizer()) {
        rated.write(before)
    } else {
        0
    }
    // startPadding is the gap that moves the line to the before amount, clamped to the room left
    // in base. Example: line at 10, before converts to 24, rawEnd 30, base 100 gives (24 -
    // 10).coerceIn(0, 70) = 14.
    val startPadding = (startPaddingX - rawStart).coerceIn(0, base - rawEnd)

    // endPadding measures the after amount from the line to the far edge, so it subtracts the
    // placeable's extent beyond the line, rawEnd - rawStart. Continuing the example with after 20:
    // 20 - 30 + 10 = 0, clamped to 0..56, gives 0.
    val endPadding = ((if (after != setFitBars.RemoteActionCompatParcelizer.RemoteActionCompatParcelizer()) {
        rated.write(after)
    } else {
        0
    }) - rawEnd + rawStart).coerceIn(0, base - rawEnd - startPadding)

    // The padded axis grows by both paddings but never below the value derived from maxValue; the
    // other axis keeps the placeable's own size.
    val totalWidth = if (isMetadataRequest(module)) {
        placeable.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`()
    } else {
        maxOf(
            placeable.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`() + startPadding + endPadding,
            setDrawBarShadow.`MediaBrowserCompat$ItemReceiver`(maxValue)
        )
    }

    val totalHeight = if (isMetadataRequest(module)) {
        maxOf(
            placeable.m_() + startPadding + endPadding,
            setDrawBarShadow.`MediaBrowserCompat$MediaItem`(maxValue)
        )
    } else {
        placeable.m_()
    }

    return getLongTermStatus.IconCompatParcelizer(
        rated,
        totalWidth,
        totalHeight,
        null,
        { placementScope: UpdateMetadataRequestEntity.IconCompatParcelizer ->
            val offsetX = if (isMetadataRequest(module)) {
                // With before set, the placeable starts after startPadding; otherwise it is pushed
                // to the far end, leaving endPadding after it. Example: width 30, endPadding 6 and
                // totalWidth 40 give offsetX 4.
                0
            } else {
                if (before != setFitBars.RemoteActionCompatParcelizer.RemoteActionCompatParcelizer()) {
                    startPadding
                } else {
                    totalWidth - endPadding - placeable.`MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver`()
                }
            }
            // offsetY mirrors offsetX for the vertical case and stays 0 when padding is
            // horizontal.
            val offsetY = if (!isMetadataRequest(module)) {
                0
            } else {
                if (before != setFitBars.RemoteActionCompatParcelizer.RemoteActionCompatParcelizer()) {
                    startPadding
                } else {
                    totalHeight - endPadding - placeable.m_()
                }
            }
            UpdateMetadataRequestEntity.IconCompatParcelizer.`MediaBrowserCompat$CustomActionResultReceiver`(
                placementScope,
                placeable,
                offsetX,
                offsetY,
                0f,
                4,
                null
            )
        },
        4,
        null
    )
}

/**
 * The padded axis depends only on whether module is a GetMetadataRequestEntity.
 */
private fun isMetadataRequest(module: SensorModule): Boolean {
    return module is GetMetadataRequestEntity
}
