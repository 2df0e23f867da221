package o

/**
 * Keeps the options of the search providers ([SearchProviderFragment.getSearchOptions]) in a
 * settings store: each option as text under its provider's ID, and the list of those IDs.
 */
object AttributeSetup {

    private const val KEY_IDS = "KEY_S_SEARCH_PROVIDER_IDS"

    private fun key(providerId: Int) = "KEY_S_SEARCH_PROVIDER_OPTION_$providerId"

    private val options: MutableMap<Int, Any?>
        get() = SearchProviderFragment.options()

    private fun storedIds(settings: Settings): List<Int> =
        settings[KEY_IDS, ""].split(',').mapNotNull { it.trim().toIntOrNull() }

    /** Drops from [settings] the stored options of the providers that have none now. */
    fun prepare(settings: Settings) {
        for (id in storedIds(settings)) {
            if (options[id] == null) {
                settings.remove(key(id))
            }
        }
    }

    /** Stores in [settings] the options of the providers that have one, and their IDs. */
    fun register(settings: Settings) {
        val ids = options.filterValues { it != null }.keys.sorted()
        for (id in ids) {
            settings.put(key(id), options[id].toString())
        }
        settings.put(KEY_IDS, ids.joinToString(","))
    }

    /** Takes the options stored in [settings] into the providers' options that have none yet. */
    fun read(settings: Settings) {
        for (id in storedIds(settings)) {
            if (options[id] == null && key(id) in settings) {
                options[id] = settings[key(id), ""]
            }
        }
    }
}
