package o

/**
 * Callback that creates a [UFloat] selection for the given layout.
 */
fun interface SelectionAdjuster {

    /**
     * Create selection for the given layout.
     * @param parcel layout to create the selection for.
     * @return created selection.
     */
    fun read(parcel: SelectionLayout): UFloat

    companion object {

        /**
         * Selection made of the raw offsets of the layout.
         */
        val raw: SelectionAdjuster = SelectionAdjuster { createFirst(it) }

        /**
         * Raw selection passed through [SelectionAdjustments.normalize].
         */
        private val normalizedRaw: SelectionAdjuster = SelectionAdjuster { createSecond(it) }

        /**
         * Selection adjusted to the boundaries of the text layout.
         */
        val layoutBoundaries: SelectionAdjuster = SelectionAdjuster { createThird(it) }

        /**
         * Selection adjusted to the boundaries of the text.
         */
        val textBoundaries: SelectionAdjuster = SelectionAdjuster { createFourth(it) }

        /**
         * Selection that moves only the anchor of the current handle.
         */
        val incremental: SelectionAdjuster = SelectionAdjuster { createFifth(it) }

        /**
         * Create selection from the raw offsets of the layout.
         * @param parcel layout to read from.
         */
        private fun createFirst(parcel: SelectionLayout): UFloat {
            // anchors from the raw offsets
            val left = parcel.startInfo()
                    .anchorAt(parcel.startInfo().rawStartOffset())
            val right = parcel.endInfo()
                    .anchorAt(parcel.endInfo().rawEndOffset())
            // The left anchor is the head only when the handles have crossed; a collapsed
            // selection counts as not crossed here.
            val showLeftIsHead = parcel.crossStatus() ==
                    CrossStatus.CROSSED

            // create result
            return UFloat(left, right, showLeftIsHead)
        }

        /**
         * Create normalized selection from the raw offsets.
         * @param parcel layout to read from.
         */
        private fun createSecond(parcel: SelectionLayout): UFloat {
            // Goes through raw, so normalization always sees the unadjusted offsets of both
            // handles.
            return SelectionAdjustments.normalize(
                raw.read(parcel), parcel)
        }

        /**
         * Create selection adjusted to the boundaries of the text layout.
         * @param parcel layout to read from.
         */
        private fun createThird(parcel: SelectionLayout): UFloat {
            return SelectionAdjustments.adjustToBoundaries(parcel, ParcelWriteMediaItemLongWriter)
        }

        /**
         * Create selection adjusted to the boundaries of the text.
         * @param parcel layout to read from.
         */
        private fun createFourth(parcel: SelectionLayout): UFloat {
            return SelectionAdjustments.adjustToBoundaries(parcel,
                ParcelWriteCharSequenceLongWriter)
        }

        /**
         * Create selection from the previous one, moving only the anchor of the current handle.
         * @param parcel layout to read from.
         */
        private fun createFifth(parcel: SelectionLayout): UFloat {
            // without previous selection, adjust to the layout boundaries
            val mappedItem = parcel.previousSelection()
            // With no previous selection there is nothing to move step by step, so both ends snap
            // to the layout boundaries.
            if (mappedItem == null) {
                return layoutBoundaries.read(parcel)
            }

            // adjust the anchor of the current handle
            val range: UFloat.Anchor
            val coord: UFloat.Anchor
            val start: UFloat.Anchor
            val end: UFloat.Anchor
            // Only the anchor of the dragged handle is recomputed; the other end is carried over
            // unchanged from the previous selection.
            if (parcel.isStartHandle()) {
                range = mappedItem.start()
                coord = SelectionAdjustments.adjustAnchor(parcel, parcel
                        .startInfo(), range)
                end = mappedItem.end()
                start = coord
            } else {
                range = mappedItem.end()
                coord = SelectionAdjustments.adjustAnchor(parcel, parcel
                        .endInfo(), range)
                start = mappedItem.start()
                end = coord
            }

            // if the anchor moved, create a new selection
            if (coord != range) {
                // A collapsed status gives no direction, so offsets decide it: a start offset past
                // the end offset makes the left anchor the head.
                val showLeftIsHead = parcel.crossStatus() ==
                        CrossStatus.CROSSED || (
                        parcel.crossStatus() ==
                                CrossStatus.COLLAPSED &&
                                start.offset() > end.offset())
                val newUFloat = UFloat(start, end, showLeftIsHead)

                // Normalization runs only on a newly built selection, never on the returned
                // previous one.
                return SelectionAdjustments.normalize(
                    newUFloat, parcel)
            } else {
                // The anchor did not move, so the previous selection object itself is returned
                // without normalizing it again.
                return mappedItem
            }
        }
    }
}
