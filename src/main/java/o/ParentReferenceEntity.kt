package o

/**
 * Declared without fun, so Kotlin lambdas cannot implement it directly.
 */
interface ParentReferenceEntity {
  fun createFullyDrawnExecutor(): getValidTillDefined.RemoteActionCompatParcelizer
}
