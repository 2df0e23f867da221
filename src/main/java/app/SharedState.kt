package app

/**
 * A state shared through the composition local `lazyValue`.
 */
interface SharedState
