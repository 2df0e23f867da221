package o

import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.consume
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.util.fastFirstOrNull

/**
 * Adds drag gesture detection driven by a [DragDetector] to this modifier.
 *
 * @param detector Supplies the drag start events and receives the drag updates of this UI node.
 */
fun Modifier.dragDetector(
    detector: DragDetector
): Modifier = then(Modifier.pointerInput(Unit) {
    // Each pass handles one gesture. A start info whose pointer is absent or that canStart refuses
    // is dropped, and the loop waits for the next.
    forEachGesture {
        // Here we wait for the drag to start event of the drag detector.
        detector.dragStartInfos().receive().also {
            // Look up the pointer that started the drag in the current pointer event.
            val pointerEvent = awaitPointerEventScope { currentEvent.changes.fastFirstOrNull { change -> change.id == it.pointerId } }
            // Positions and amounts are truncated toward zero by toInt, so moves of 0.6 px per
            // event report 0 each time and the fraction is lost.
            if (pointerEvent != null && detector.canStart(pointerEvent.position.x.toInt(), pointerEvent.position.y.toInt())) {
                // The start offset is sent as a first drag delta, before any pointer movement.
                it.startOffset?.let { startOffset ->
                    detector.onDrag(startOffset.x.toInt(), startOffset.y.toInt())
                }
                // Cancel and normal end both call onDragEnd, so the detector cannot tell them
                // apart.
                awaitDragGesture(
                    pointerId = pointerEvent.id,
                    onDragCancel = { detector.onDragEnd() },
                    onDragEnd = { detector.onDragEnd() },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        detector.onDrag(dragAmount.x.toInt(), dragAmount.y.toInt())
                    }
                )
            }
        }
    }
})

/**
 * Handle the gesture of dragging one pointer. Each relevant stage of the gesture is reported to the
 * caller through the callbacks passed as parameters.
 *
 * Every change of the followed pointer is consumed while dragging, and the up events are
 * consumed once the drag has ended.
 *
 * @param pointerId The pointer that has a down event and should be followed to initiate the
 * drag gesture.
 * @param onDragEnd Called when the gesture ends.
 * @param onDragCancel Called when the gesture is cancelled.
 * @param onDrag Called when the pointer being followed moves. [dragAmount] is the position change
 * of the pointer in that event.
 */
suspend fun PointerInputScope.awaitDragGesture(
    pointerId: PointerId,
    onDragEnd: () -> Unit,
    onDragCancel: () -> Unit,
    onDrag: (change: PointerInputChange, dragAmount: Offset) -> Unit
) {
    awaitPointerEventScope {
        // drag returns true when the pointer is lifted and false when cancelled. Up events are
        // consumed only in the first case.
        if (drag(pointerId, onDrag = { change ->
                onDrag(change, change.positionChange())
                change.consume()
            })) {
            // consume the up events that ended the drag
            currentEvent.changes.forEach { if (it.changedToUp()) it.consume() }
            onDragEnd()
        } else {
            onDragCancel()
        }
    }
}
