/*
 * Adapts ProviderCallback to one function, wrapping a provider list in Resource.Success and a
 * failure holder in Resource.Error.
 */
package o

class ProviderSorterCallback(private val onResult: (Resource<List<DataProvider>>) -> Unit) : ProviderCallback<List<DataProvider>> {
  override fun onSuccess(providers: List<DataProvider>) {
    onResult(Resource.Success(providers))
  }

  override fun onError(result: DefaultCompositeHolder) {
    onResult(Resource.Error(result))
  }
}
