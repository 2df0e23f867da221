/*
 * Singleton holding a private reference to its nested Key marker object.
 */
package o

object CoroutineWorker {
    private val key = Key

    object Key
}
