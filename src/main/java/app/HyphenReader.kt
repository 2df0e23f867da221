/*
 * Loads each request builder through a repository obtained once at construction.
 */
package app

class HyphenReader() : SuspendTask<RequestBuilder, Outcome<Record>>() {
    private val delegate = RepositoryProvider.repository()
    override suspend fun readBuilder(builder: RequestBuilder): Outcome<Record> = delegate.load(builder)
}
