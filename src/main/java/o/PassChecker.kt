/*
 * Tells whether a profile record's turn direction is PASS_PLACE; a null record gives false.
 */
package o

internal fun isPassPlace(record: ProfileRecord?): Boolean =
        record?.let { CoursePointUtils.turnDirection(it) } === TurnDirection.PASS_PLACE
