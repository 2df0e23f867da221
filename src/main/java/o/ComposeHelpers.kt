/*
 * Compose helpers over a Source: one remembers an InputObserver for it and hands its value to
 * SnapshotContent, one places a handle's point within a picker line, and one matches the source's
 * entity against its value. Missing data makes interpolate return Position.none and checkEntity
 * return false.
 */
package o

import androidx.compose.runtime.Composer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

fun ProvideAndObserve(
    page: Boolean,
    pitch: LayoutSide,
    entry: Source,
    shift: Composer,
    button: Int
) {
    val memorized = shift.startRestartGroup(-1344558920)
    memorized.startReplaceableGroup(511388516)
    val pageChanged = memorized.changed(page)
    val entryChanged = memorized.changed(entry)
    var bias = memorized.rememberedValue()
    // Rebuilt only when page or entry changed or nothing is stored yet, so the same observer
    // survives other recompositions.
    if (pageChanged or entryChanged || bias == Composer.Empty) {
        bias = entry.createState(page)
        memorized.updateRememberedValue(bias)
    }
    memorized.endReplaceableGroup()
    val observer = bias as InputObserver
    val alpha = entry.readValue(page)
    val adapted = Calendars.flag(entry.textValue.value)

    val shadow = rememberEffect(Defined.instance, observer) {
        observeInput(this, observer)
    }

    SnapshotContent(
        alpha, page, pitch, adapted, shadow, null,
        memorized, (button shl 3 and 112) or 196608 or (button shl 3 and 896)
    )

    // On recomposition the scope runs this function again with the same arguments and the caller's
    // flags.
    memorized.endRestartGroup()?.updateScope { composer, _ ->
        ProvideAndObserve(page, pitch, entry, composer, updateChangedFlags(button or 1))
    }
}

fun interpolate(chart: Source, intermediate: Long): Long {
    val offset = chart.state?.value() ?: return Position.none
    val hidden = chart.content
    if (hidden == null || hidden.length == 0) {
        return Position.none
    }
    val handle = chart.handle ?: return Position.none
    // SelectionEnd takes its index from Calendars.day, while Cursor and SelectionStart share
    // Calendars.week.
    val centerPointX = when (handle) {
        HandleType.SelectionEnd -> Calendars.day(chart.textValue.value)
        HandleType.Cursor -> Calendars.week(chart.textValue.value)
        HandleType.SelectionStart -> Calendars.week(chart.textValue.value)
    }
    val picker = chart.color?.start?.axis ?: return Position.none
    val idData = chart.color?.details?.content ?: return Position.none

    val maxIndexForXAxis = centerPointX
    val clampedCenterX = clamp((chart.bounds.x(maxIndexForXAxis)), 0, idData.length)
    val startCenterY = Position.x(offset)

    val untilOffset = picker.index(clampedCenterX)
    val offsetA = picker.valueA(untilOffset)
    val offsetB = picker.valueB(untilOffset)

    // The start Y is pulled into the span between valueA and valueB; for example, valueA 10,
    // valueB 30 and a start of 40 give 30.
    val candidateCenterY = clamp(startCenterY.toFloat(), min(offsetA, offsetB), max(offsetA, offsetB))

    // Too far outside the range: no position
    if (abs(startCenterY - candidateCenterY) > (PackedSize.width(intermediate) / 2)) {
        return Position.none
    }

    val barLeft = picker.offset(untilOffset)
    val barRight = picker.limit(untilOffset)
    // centerY is the midpoint of offset and limit, so 20 and 40 give 30.
    val centerY = (barRight - barLeft) / 2.0f + barLeft

    return of(candidateCenterY, centerY)
}

fun checkEntity(target: Source, entity: Boolean): Boolean {
    return EntityBounds.getId(target.color?.entity ?: return false)?.let {
        EntityBounds.matches(it, target.readValue(entity))
    } ?: false
}
