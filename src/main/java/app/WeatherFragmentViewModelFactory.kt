package app

import androidx.fragment.app.Fragment

class WeatherFragmentViewModelFactory(
    private val fragment: Fragment,
    private val ownerLazy: Lazy<Any>
) : () -> ModelProvider.Factory {
    /**
     * The owner's default factory is used when it offers one. Otherwise the fragment's own default
     * factory is used.
     */
    override fun invoke(): ModelProvider.Factory {
        val owner = OwnerLazies.ownerOf(ownerLazy)
        val factory = (owner as? FactoryOwner)?.getDefaultViewModelProviderFactory()
            ?: fragment.getDefaultViewModelProviderFactory()
        return factory
    }
}
