package o

/** The online maps by their ids, under the name the label code uses ([MapProviderRegistry]). */
typealias MapProviders = MapProviderRegistry
