package o

/**
 * Default creation extras and default factory for view models created through ViewModelSource.
 */
interface ViewModelDefaults {
    val defaultViewModelCreationExtras: ViewModelCreationExtras

    val defaultViewModelProviderFactory: ViewModelSource.Factory
}
