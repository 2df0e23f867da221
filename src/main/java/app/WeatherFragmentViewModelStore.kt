package app

class WeatherFragmentViewModelStore(private val ownerLazy: Lazy<Any>) : () -> ModelStore {
    /**
     * The owner is resolved on each call, not when this object is built.
     */
    override fun invoke(): ModelStore {
        return OwnerLazies.ownerOf(ownerLazy).getViewModelStore()
    }
}
