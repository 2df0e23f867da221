package o

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** Dispatchers of background work. */
object WorkDispatchers {

    fun background(): CoroutineDispatcher = Dispatchers.Default
}
