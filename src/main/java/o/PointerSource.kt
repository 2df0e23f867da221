package o

/**
 * Source of the mouse pointer icon shown over a view (see [PointerIconHelper]).
 */
interface PointerSource
