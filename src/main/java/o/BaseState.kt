package o

/** Base type of the states a value passes through. */
interface BaseState
