package o

/** Base type of the unit-conversion scopes, such as [ZoomTransitionDuration]. */
interface ZoomBase
