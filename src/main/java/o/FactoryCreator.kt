/*
 * Adapts a StyleEditViewModel.Creator into a saved-state model factory.
 */
package o

/**
 * Factory creating StyleEditViewModel instances through given creator.
 */
internal class FactoryCreator(
        private val creator: StyleEditViewModel.Creator,
        private val environment: Environment
) : SavedStateModelFactory() {

    /**
     * Ignores key and modelClass; every request returns the creator's view model, cast to T.
     */
    override fun <T : ViewModelCore> create(key: String, modelClass: Class<T>, handle: SavedArgs): T {
        @Suppress("UNCHECKED_CAST")
        return creator.create(handle, environment) as T
    }
}
