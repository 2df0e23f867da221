/*
 * Suspending source that produces a single SQL dump on demand.
 */
package app

interface SqlDumpReader {
    suspend fun read(): SQLDump
}
