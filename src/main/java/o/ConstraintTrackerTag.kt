package o

/** Log tag of the constraint tracker. */
val tag = logTag("ConstraintTracker")
