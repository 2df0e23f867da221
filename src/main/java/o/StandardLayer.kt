/*
 * Each read call builds a new list of five fresh instances; the transform goes only to LayerBase.
 */
package o

/**
 * Provides a fixed list of [CloneFailedException]s.
 */
class StandardLayer(transform: DateTransform) : LayerBase(transform) {

    override fun read(): List<CloneFailedException> = listOf(
        ErrnoException(),
        BarringInfo(),
        PhoneAccount(),
        MethodScannerException(),
        ContextedException()
    )
}
