package o

/**
 * Returns the boundary at the given offset from the text of the object.
 */
internal object ParcelWriteCharSequenceLongWriter : LongWriter {

    override fun write(obj: InterpolatorObjectValueAnimator, flags: Int): Long {
        // Boundaries come from the plain text, not the layout; a text that is not a CharSequence
        // throws ClassCastException here.
        return TextBoundaries.boundaryAt(
            obj.text() as CharSequence, flags)
    }
}
