/*
 * Packs the raw screen X and Y of one motion event pointer into a single Long.
 */
package o

import android.view.MotionEvent
import app.packFloats

internal object RawPointerPacker {

    fun rawPosition(event: MotionEvent, index: Int): Long =
        packFloats(event.getRawX(index), event.getRawY(index))
}
