/*
 * The public wrappers forward to private helpers that walk a Cursor. drainTo steps the cursor
 * until it reaches an index, finishing the sink at each selected position. countAndCollect drains
 * to a target's index, computes a starting count, then advances while collecting pending items,
 * resetting the count whenever one is added. applyDeferred writes the accumulator's key and item
 * into a new session, scans the target into it, resolves finished entries when allowed, then
 * registers refresh colors.
 */
package o

fun scanTo(cursor: Cursor, target: Target, sink: Sink<Any?>): Int {
    return countAndCollect(cursor, target, sink)
}

fun moveDeferred(source: Source, registry: Registry, accumulator: Accumulator, cursor: Cursor) {
    applyDeferred(source, registry, accumulator, cursor)
}

fun advanceTo(cursor: Cursor, sink: Sink<Any?>, index: Int) {
    drainTo(cursor, sink, index)
}

private fun drainTo(cursor: Cursor, sink: Sink<Any?>, index: Int) {
    while (!cursor.isAt(index)) {
        cursor.skipToken()
        if (cursor.isSelected(cursor.position())) {
            sink.finish()
        }
        cursor.close()
    }
}

private fun computeCount(cursor: Cursor): Int {
    val end = cursor.size()
    var i = cursor.position()

    // Walk up to the nearest selected entry
    while (i >= 0 && !cursor.isSelected(i)) {
        i = cursor.previous(i)
    }

    // Counting starts at the entry after the selected one that was found.
    i++

    var count = 0
    while (i < end) {
        // Allowed entries are stepped one at a time, and a selected one resets the count; any
        // other entry adds 1 if selected or else its weight, and the walk then skips its whole
        // span.
        if (cursor.isAllowed(end, i)) {
            if (cursor.isSelected(i)) count = 0
            i++
        } else {
            count += if (cursor.isSelected(i)) 1 else cursor.weight(i)
            i += cursor.span(i)
        }
    }
    return count
}

private fun countAndCollect(cursor: Cursor, target: Target, sink: Sink<Any?>): Int {
    val idx = cursor.indexOf(target)
    // The target's index must lie beyond the current size before draining.
    ensureState(cursor.size() < idx)

    drainTo(cursor, sink, idx)

    var count = computeCount(cursor)

    while (cursor.size() < idx) {
        if (cursor.isPending(idx)) {
            if (cursor.hasItem()) { sink.add(cursor.item(cursor.size())); count = 0 }; cursor.advance()
        } else {
            count += cursor.end()
        }
    }

    // The loop must leave the size exactly at idx.
    ensureState(cursor.size() == idx)

    return count
}

private fun applyDeferred(
    source: Source,
    registry: Registry,
    accumulator: Accumulator,
    cursor: Cursor,
) {
    val idTx = Session()
    val txCursor = idTx.cursor()
    val colors = try {
        txCursor.begin()
        txCursor.seek(126665345, accumulator.key())
        txCursor.mark()
        txCursor.update(accumulator.item())
        // end, close and commit run after the scan returns; release runs in finally even when a
        // step throws.
        cursor.scan(accumulator.target(), 1, txCursor).also {
            txCursor.end()
            txCursor.close()
            txCursor.commit()
        }
    } finally {
        txCursor.release()
    }

    val refreshColors = RefreshColors(idTx)

    if (Finished.allows(idTx, colors)) {
        val resolver = object : Resolver {
            override fun resolve(ref: Finished, other: Any?): ColorResult {
                val result = (source as? Resolver)?.resolve(ref, other) ?: ColorResult.IGNORED
                // Not handled by the source: record it on the accumulator instead
                if (result == ColorResult.IGNORED) {
                    accumulator.replace(
                        accumulator.items().plus(
                            StateFactory.create(ref, other?.let { InstanceSet<Any>().apply { add(it) } })
                        )
                    )
                    return ColorResult.SCHEDULED
                }
                return result
            }

            override fun onCancel(ref: Finished) = Unit
            override fun onValue(id: Any?) = Unit
        }

        val gateCursor = idTx.cursor()
        try {
            Finished.collect(gateCursor, colors, resolver)
        } finally {
            gateCursor.release()
        }
    }

    // Registration happens whether or not any finished entries were resolved.
    registry.put(accumulator, refreshColors)
}
