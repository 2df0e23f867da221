package o

/**
 * Marker for interactions emitted by an interaction source.
 */
interface setInteractionEnabled
