package o

/** Base type of actions a caller can run. */
interface ActionContract
