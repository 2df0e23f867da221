package o

/**
 * Repositories of the application's data, created on first use and shared.
 */
object RepositoryProvider {

    private val store: StoreRepository by lazy { DefaultStoreRepository() }

    /** Repository of the store (profile, products, purchases). */
    fun storeRepository(): StoreRepository = store

    /** This provider, for callers that reach it through a field. */
    val shared: RepositoryProvider get() = this

    /** Requests to the licence server. */
    fun licenseRepository(): LicenseApi = app.LasEntities.readItem
}
