package app

import com.dradenia.android.library.store.domain.model.product.ProductDefinition

/**
 * Use case that loads definitions of store products from the repository.
 */
class LoadProductDefinitionsUseCase :
    SuspendUseCase<Unit, StoreResult<List<ProductDefinition>>>() {

    /**
     * The repository is fetched once when the use case is created and reused on every execution.
     */
    private val repository: ProductDefinitionsRepository =
        RepositoryProvider.getProductDefinitionsRepository()

    override suspend fun execute(params: Unit): StoreResult<List<ProductDefinition>> {
        return repository.getProductDefinitions()
    }
}
