package o

/**
 * A component of the app that [ServiceLocator] holds and hands out; its user casts it to the
 * service it asks for (e.g. [PreviewCache]).
 */
interface Component
