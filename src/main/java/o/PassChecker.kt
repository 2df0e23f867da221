package o

/**
 * A null record yields false instead of throwing.
 */
internal fun isPassPlace(record: ProfileRecord?): Boolean =
        record?.let { turnDirection(it) } === TurnDirection.PASS_PLACE
