package o

import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import java.util.UUID

class SignalStrength {

    /**
     * Unique identifier, by default a random UUID.
     */
    var uniqueId: String = UUID.randomUUID().toString()

    /**
     * Overlay for which is stream created.
     */
    var overlay: MediaOverlay? = null

    var flag = false

    var token = ""

    /**
     * User profile store.
     */
    var userProfileStore: UserProfileStore? = null

    val storeItemRegions = mutableListOf<StoreItemRegion>()

    /**
     * Reference to the current stream reader.
     */
    var reader: StreamReader? = null

    /**
     * Current mode.
     */
    var mode = Mode.BASIC

    var smsFilterSettings: VisualVoicemailSmsFilterSettings? = null

    /** Support variables. */
    val ends = mutableListOf<StreamReader.End>()
    val entries = mutableListOf<StreamReader.Entry>()
    val providers = mutableListOf<StreamProvider>()

    /**
     * Update [uniqueId] from the URL of the current overlay.
     */
    fun updateUniqueIdFromOverlay() {
        // A missing overlay or URL at any step leaves uniqueId empty instead of null, and the
        // random default is overwritten either way.
        uniqueId = overlay?.httpUrl()?.write("lonlat")?.uri()?.toString() ?: ""
    }

    /**
     * Add provided [end] to the inner list. If an equal one already exists inside,
     * it will be replaced.
     */
    fun addEnd(end: StreamReader.End) {
        // if it already exists, remove old instance
        if (ends.contains(end)) {
            // Equality decides what gets replaced. Only the first equal element is removed, and
            // the new one goes to the end of the list, so order shifts.
            ends.remove(end)
        }

        // add new end
        ends.add(end)
    }

    /**
     * Get inner ends filtered by types in [types] array.
     */
    fun endsByType(vararg types: Int): List<StreamReader.End> {
        // A new list is returned, so changes to the result never touch ends.
        val res = mutableListOf<StreamReader.End>()
        ends.filter {
            types.contains(it.type())
        }.forEach { s ->
            res.add(s)
        }

        return res
    }

    /**
     * Add provided [entry] to the inner list. If an equal [entry] already exists inside,
     * it will be replaced.
     */
    fun addEntry(entry: StreamReader.Entry) {
        // if it already exists, remove old instance
        if (entries.contains(entry)) {
            // As with ends, replacement depends on equals(), and the replaced entry moves to the
            // end of the list.
            entries.remove(entry)
        }

        // add the new entry
        entries.add(entry)
    }

    /**
     * Add provided [entry] to list of providers.
     *
     * @param entry object to add
     * @param removeExisting in case value is 'true' old entry with the same key will be removed
     * before the new one is added
     */
    fun addProvider(entry: StreamProvider, removeExisting: Boolean = true) {
        if (removeExisting) {
            // Keys are compared by identity (===), not equals(). An equal but distinct key object
            // is not replaced, and only the first match is removed.
            providers.firstOrNull { it.key() === entry.key() }?.let { old ->
                providers.remove(old)
            }
        }
        providers.add(entry)
    }

    enum class Mode {
        BASIC,
        MAP,
        SEARCH,
        SKELETON,
        ROUTES
    }
}
