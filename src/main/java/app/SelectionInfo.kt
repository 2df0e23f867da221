/*
 * Holds one selection's id, index, start and end offsets and previous offset, tied to the
 * TextLayoutResult it was built from. Text and length come from that layout's input text,
 * crossingState compares start with end, and differsFrom compares against an earlier instance.
 * snapshot and toString turn offsets into ResolvedTextDirection values through PositionFactory.
 */
package app

import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.ResolvedTextDirection

/**
 * Selection state of a single selectable text.
 */
class SelectionInfo(val id: Long, val index: Int, val start: Int, val end: Int, val prevOffset: Int, val source: TextLayoutResult) {

    fun text(): String {
        return source.layoutInput.text.text
    }

    fun length(): Int {
        return text().length
    }

    /** Return crossing state of selection. */
    fun crossingState(): Crossing {
        // For example, start 3 and end 8 give NOT_CROSSED, start 8 and end 3 give CROSSED, and
        // equal offsets fall through to COLLAPSED.
        if (start < end) {
            return Crossing.NOT_CROSSED
        } else if (start > end) {
            return Crossing.CROSSED;
        }
        return Crossing.COLLAPSED
    }

    private fun startPosition(): ResolvedTextDirection {
        return PositionFactory.create(source, start);
    }

    private fun endPosition(): ResolvedTextDirection {
        return PositionFactory.create(source, end);
    }

    /**
     * index, prevOffset and source are not compared, so two infos that differ only in those count
     * as unchanged.
     */
    fun differsFrom(prevInfo: SelectionInfo): Boolean {
        return this.id != prevInfo.id || this.start != prevInfo.start
                || this.end != prevInfo.end
    }

    fun snapshot(pagePosition: Int): TextSelection.Snapshot {
        val pagePos = PositionFactory.create(source, pagePosition);
        return TextSelection.Snapshot(pagePos, pagePosition, this.id);
    }

    override fun toString(): String {
        return "SelectionInfo(id=" + id + ", range=(" + start + "-" +
                startPosition() + "," + end + "-" +
                endPosition() +
                "), prevOffset=" + prevOffset + ")"
    }
}
