package o

interface AudioAttributesImplBaseParcelizer {

    /**
     * Suspending; call it from a coroutine or another suspend function.
     */
    suspend fun write(entity: PagingValue)
}
