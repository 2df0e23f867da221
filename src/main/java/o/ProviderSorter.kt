/*
 * Builds and orders lists of data providers. create asks ProviderRepository for providers through
 * a ProviderSorterCallback, posts the outcome on the default EventBus as ProvidersLoaded and
 * returns it. sort keeps only providers whose state is DOWNLOADED_OLDER and orders them by
 * priority from ProviderInfoManager, then by name.
 */
package o
import org.greenrobot.eventbus.EventBus

object ProviderSorter {
  fun create(): Resource<List<DataProvider>> {
    // This preset error with code -1 is what gets posted and returned unless the callback runs
    // before fetch returns, because result is read right after the call.
    var result: Resource<List<DataProvider>> = Resource.Error(DefaultCompositeHolder(-1))
    ProviderRepository.fetch(
      ProviderSource(),
        ProviderSorterCallback { value ->
        result = value
      }
    )
    EventBus.getDefault().post(StreamTypes.ProvidersLoaded(result))
    return result
  }

  /**
   * Returns a new list and leaves the input untouched; an empty input gives an empty list.
   */
  fun sort(providersList: List<DataProvider>): List<DataProvider> {
    val exTypeList: MutableList<DataProvider> = ArrayList()
    var provider: DataProvider
      for (tp in providersList) {
        provider = tp
        if (ProviderStates.stateChecker.getStatus(provider) == ProviderInfoManager.Status.DOWNLOADED_OLDER) {
          exTypeList.add(provider)
        }
    }
    // Kotlin's sortWith is stable, so providers the comparator ranks equal keep their input order.
    sortProviders(exTypeList)
    return exTypeList
  }

    private fun sortProviders(exTypeList: MutableList<DataProvider>) {
        exTypeList.sortWith { o1, o2 ->
            compareProviders(o1, o2)
        }
    }

    // Providers with a priority come first, higher priority before lower; the rest are ordered by name.
    private fun compareProviders(p1: DataProvider, p2: DataProvider): Int {
        val info1: ProviderInfoManager.AssetPack = ProviderInfoManager.getInstance().getInfo(p1)
        val info2: ProviderInfoManager.AssetPack = ProviderInfoManager.getInstance().getInfo(p2)

        val p1Status = Constructor.from(info1)
        val p2Status = Constructor.from(info2)

        if (p1Status != null && p2Status != null) {
            if (p1Status.getPriority() <= p2Status.getPriority()) {
                // Equal priorities yield 0 here, so two prioritized providers are never compared
                // by name.
                return if (p1Status.getPriority() < p2Status.getPriority()) 1 else 0
            } else {
                return -1
            }
        }

        when {
          // A provider with priority info goes before one without.
          p1Status != null -> return -1
          p2Status != null -> return 1
        }

        val p1Sign = p1.getName()
        val p2Sign = p2.getName()

        return p1Sign.compareTo(p2Sign)
    }
}
