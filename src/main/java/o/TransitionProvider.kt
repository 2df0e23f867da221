package o

/**
 * Provider of transitions, created by [TransitionFactory].
 */
interface TransitionProvider
