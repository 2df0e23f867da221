/*
 * Declares suspending reads, each taking a string, and a write; each reports its result as an
 * Outcome.
 */
package o

interface MainDispatcherFactory {

    suspend fun readProcessed(string: String): Outcome<ExceptionSuccessfullyProcessed>

    suspend fun readClosed(string: String): Outcome<ClosedSendChannelException>

    suspend fun write(dataS: DiagnosticCoroutineContextException): Outcome<Unit>
}
