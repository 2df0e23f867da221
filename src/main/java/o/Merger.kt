package o

interface Merger<T, V : Model> {
  /**
   * Suspends, so it must be called from a coroutine or another suspend function.
   */
  suspend fun merge(
    provider: Provider,
    first: T,
    second: T,
    transform: (T) -> Unit,
  ): Outcome<T, V>
}
