package o

/**
 * Returns the boundary at the given offset from the text layout of the object.
 */
internal object ParcelWriteMediaItemLongWriter : LongWriter {

    override fun write(obj: InterpolatorObjectValueAnimator, flags: Int): Long {
        // The flags value is passed on as the offset, and the object's text layout decides where
        // the boundary lies.
        return obj.textLayout().boundaryAt(flags)
    }
}
