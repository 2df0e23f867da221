package o

/**
 * Stateless singleton, so every use shares one Kind instance.
 */
object DefaultKind : Kind
