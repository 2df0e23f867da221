package o

/**
 * Key of a value of type [T] that a node provides to the nodes below it ([ParentReference.resolve]);
 * keys are compared by identity, so each instance is a key of its own.
 */
class ResourceKey<T>
