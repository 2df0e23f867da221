/*
 * Returns all entries from the shared repository as an Outcome; execute ignores its Unit parameter
 * and calls load.
 */
package app

class LoadEntriesUseCase : SuspendUseCase<Unit, Outcome<Array<Entry>>>() {
    private val repository: EntryRepository = RepositoryProvider.getInstance()

    override suspend fun execute(params: Unit): Outcome<Array<Entry>> {
        return load(params)
    }

    suspend fun load(params: Unit): Outcome<Array<Entry>> {
        return repository.fetchAll()
    }
}
