package o

/**
 * The default [TransitionProvider]; [TransitionFactory.create] makes a new one on every call.
 */
class DefaultTransitionProvider : TransitionProvider
