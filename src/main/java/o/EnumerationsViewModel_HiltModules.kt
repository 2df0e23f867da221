package o

/**
 * Holds a Boolean; the supplied lambda yields false.
 */
val tag: ValueSlot<Boolean> = valueSlotOf { false }
