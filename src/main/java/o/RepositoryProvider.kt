package o

/**
 * Repositories of the application's data, created on first use and shared.
 */
object RepositoryProvider {

    private val store: StoreRepository by lazy { DefaultStoreRepository() }

    /** Repository of the store (profile, products, purchases). */
    fun storeRepository(): StoreRepository = store
}
