/*
 * Keeps a saved list of map-service entries for one service type, builds providers from those
 * entries and tracks which provider is shown on the map. Subclasses supply the file name, the
 * type, the request setup, the decoding and the provider creation. addMap fetches a response over
 * HTTP and decodes it, replaces any entry that has the same decoded id, then appends the new
 * entry, saves the list and posts an EventBus message. setActiveProvider hides the old layer
 * before it shows a new one, and restoreActiveProvider loads the file and selects again the id
 * stored in AppSettings. The companion maps a Type to its manager and derives cache and tile
 * folders from a normalized form of a service address.
 */
package o

import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.dradenia.locus.maps.services.Type
import java.io.File
import java.io.InvalidObjectException
import java.util.ArrayList
import java.util.Hashtable
import java.util.Locale
import app.Logger4
import okhttp3.HttpUrl as WebUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.greenrobot.eventbus.EventBus

/**
 * Base for one manager per service type; T is the provider built from a stored entry, and the
 * entries themselves are kept as ProviderSimple items.
 */
internal abstract class MapProviderManager<T : CapabilitiesDocument> {
    /**
     * The provider whose layer is currently shown, or null; only setActiveProvider sets it, and
     * setActiveProvider or removeProvider clear it.
     */
    private var currentProvider: T? = null
    /**
     * In-memory copy of the saved entries, in insertion order; loadMaps replaces it from the file,
     * and each change is written back with saveMaps.
     */
    private val providers = ArrayList<ProviderSimple>()

    protected abstract fun fileName(): String

    abstract fun providerType(): Type
    /**
     * Builds the layer that setActiveProvider shows and that the companion's createLayer returns
     * for this type.
     */
    abstract fun createLayer(
        content: MapContent,
        provider: T
    ): MapLayer
    /**
     * Fills the request and the URL builder for a fetch; addMapInternal calls it before adding any
     * extra parameters.
     */
    abstract fun setBaseRequest(
        apiRequest: WsRequest,
        urlRequest: WebUrl.Builder,
        username: String = "",
        password: String = ""
    )
    /**
     * Turns a fetched response body into a provider; a throw here is caught in addMapInternal and
     * becomes a Failure.
     */
    @Throws(InvalidObjectException::class, IllegalAccessException::class, NoSuchFieldException::class)
    abstract fun decodeProvider(res: ByteArray, username: String, password: String): T
    /**
     * Builds a provider from a stored serviceId; an InvalidObjectException means the entry exists
     * but cannot be used, which getMap handles by fetching again.
     */
    @Throws(InvalidObjectException::class)
    protected abstract fun createProvider(id: String): T

    fun activeProvider(): T? {
        return currentProvider
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller bypass saveMaps.
     */
    fun providerList(): ArrayList<ProviderSimple> {
        return providers
    }

    /**
     * Settings key for the active id, one per type; for Type.WMS it is "KEY_S_MANAGER_WMS_ACTIVE".
     */
    private fun layerKey(): String {
        return "KEY_S_MANAGER_" + providerType().name + "_ACTIVE"
    }

    /**
     * Must run before a selection is restored, because setActiveProvider finds entries in the list
     * that loadMaps fills.
     */
    protected fun restoreActiveProvider() {
        loadMaps()

        // restore active provider
        val key = AppSettings.getString(layerKey(), "")
        // storeActiveProvider writes an empty string when nothing is active, so a blank value
        // means no selection.
        val selectedId: String? = if (key.isBlank()) null else key
        // A failed restore is only logged; the stored key is left as it is.
        if (selectedId != null && !setActiveProvider(selectedId)) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(config, null),
                            "AManager(), unable to restore provider: $selectedId")
                }
            }
        }
    }

    fun storeActiveProvider() {
        // Stores the id of the current provider, or an empty string so that a later restore
        // selects nothing.
        AppSettings.putString(layerKey(), currentProvider?.id() ?: "")
    }

    fun isActiveProvider(id: String): Boolean {
        if (currentProvider == null) return false
        return currentProvider!!.id() == id
    }

    /**
     * Returns false without any change while the app context is not ready; otherwise it first
     * deactivates the current provider, so a failed lookup leaves nothing active.
     */
    fun setActiveProvider(id: String?): Boolean {
        // check if context is ready
        if (!AppContext.isReady()) {
            // Created only so that the warning carries the stack of the caller.
            val trace: Throwable = Exception()
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(trace, LogFormatter.format(config, null),
                            "setActiveProvider($id), attempt to set layer when map content is not yet ready")
                }
            }
            return false
        }

        // check if old provider is active and must be deactivated
        if (currentProvider != null) {
            // hide old layer
            AppContext.mapContent().hideLayer(AppContext.mapContent().findLayer(currentProvider!!.id()), false)
            // The field is cleared before the release message is posted, so subscribers see no
            // active provider.
            val oldProvider = currentProvider
            currentProvider = null

            // release old provider
            EventBus.getDefault().post(Selection.CapabilitiesHolder2(oldProvider!!))
        }
        // A null or blank id only deactivates, and this counts as success.
        if (id == null || id.isBlank()) {
            return true
        }

        // set new provider, if exists
        try {
            val sm = findProvider(id)
            if (sm != null) {
                // try to create provider
                val provider = createProvider(sm.serviceId)
                currentProvider = provider

                // add map layer
                val ml = createLayer(AppContext.mapContent(), provider)
                AppContext.mapContent().showLayer(ml, true)

                // inform subscribers
                EventBus.getDefault().post(Selection.CapabilitiesHolder(provider))
                // An unknown id ends at the final return false, after the old layer is already
                // hidden.
                return true
            }
        } catch (e: Exception) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(config, null), "setActiveProvider($id)")
                }
            }
        }
        return false
    }

    /**
     * Rejects the url when NumberUtils.isValid returns false, before any network work, and sends
     * no extra parameters.
     */
    fun addMap(url: String, user: String = "", pass: String = "", silentMode: Boolean): FetchResult<ProviderSimple> {
        // check name
        if (!NumberUtils.isValid(url)) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(null, LogFormatter.format(config, null),
                            "addMap($url, $silentMode), invalid input parameters")
                }
            }
            return FetchResult.Failure(ErrorResult(10602))
        }
        return addMapInternal(url, user, pass, null, silentMode)
    }

    /**
     * Runs the whole fetch: duplicate check, request, decode, replacement of an older entry, then
     * addProvider. Every error, including a malformed url that makes toHttpUrl throw, ends as a
     * FetchResult.Failure, never as an exception.
     */
    private fun addMapInternal(
        url: String,
        user: String,
        pass: String,
        listOfHeaders: Hashtable<String, String>?, silentMode: Boolean): FetchResult<ProviderSimple> {
        // Created only so that the debug line carries the caller's stack.
        val trace: Throwable = Exception()
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(trace, LogFormatter.format(config, null),
                        "addMap($url, ${!user.isBlank()}, ${!pass.isBlank()}, $silentMode), manager: $this")
            }
        }
        var response: WsResponse? = null
        return try {
            // silentMode skips this duplicate check; getMap relies on that to fetch again an entry
            // that already exists but cannot be built.
            if (hasProvider(url) && !silentMode) {
                // warn user
                LogCategory.default.let { config ->
                    if (config.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(config, null), "  map is already added")
                    }
                }
                FetchResult.Failure(ErrorResult.create(
                        10602,
                        ResourceUtils.getString(com.dradenia.locus.core.R.string.map_was_already_added)))
            } else {
                // init request
                val wr = ElementContact.newRequest()
                val hub = url.toHttpUrl().newBuilder()
                setBaseRequest(wr, hub, user, pass)
                // Extra entries are applied after setBaseRequest, so they are added on top of what
                // it set.
                if (listOfHeaders != null) {
                    for ((key, value) in listOfHeaders) {
                        wr.addParam(key, value)
                    }
                }

                // get response
                LogCategory.default.let { config ->
                    if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(config, null), "WS request, step 1")
                    }
                }
                response = ElementContact.execute(wr)
                LogCategory.default.let { config ->
                    if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(config, null), "WS request, step 2")
                    }
                }
                if (response.isSuccessful) {
                    LogCategory.default.let { config ->
                        if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(null, LogFormatter.format(config, null), "WS request, step 3")
                        }
                    }
                    val res = ElementArrayParameter.bytesOf(response)
                    // A null or empty body is reported as a loading problem rather than passed to
                    // decodeProvider.
                    if (res != null && res.size > 0) {
                        // parse parameters
                        val txt = String(res)
                        // The check is case-sensitive and exact, so only a body beginning with
                        // "<html>" is sent back as the error text.
                        if (txt.startsWith("<html>")) {
                            FetchResult.Failure(ErrorResult.create(
                                    10602,
                                    txt))
                        } else {
                            val newWmsMap = decodeProvider(res, user, pass)

                            // if WMS with specified ID in settings already exists, remove it
                            val oldWmsMap = getMapIfExists(newWmsMap.id())
                            // Looked up by the decoded id, so a fetch of a different url that
                            // decodes to the same id still replaces the old entry; the removal is
                            // broadcast only when not silent, and cached data is kept.
                            if (oldWmsMap != null) {
                                deleteMap(oldWmsMap, false, !silentMode)
                            }

                            // add into list, save and inform subscribers
                            LogCategory.default.let { config ->
                                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                                    Logger4.d(null, LogFormatter.format(config, null), "WS request, step 4")
                                }
                            }
                            // The entry is stored under the decoded provider's id(), which may
                            // differ from the requested URL.
                            FetchResult.Success(addProvider(newWmsMap.name, newWmsMap.id(), user, pass))
                        }
                    } else {
                        // warn user
                        LogCategory.default.let { config ->
                            if (config.minPriority.priority <= LogLevel.WARN.priority) {
                                Logger4.w(null, LogFormatter.format(config, null),
                                        "  problem with loading content from internet")
                            }
                        }
                        FetchResult.Failure(ErrorResult.create(
                                10602,
                                ResourceUtils.getString(com.dradenia.locus.core.R.string.problem_with_loading_wms_map)))
                    }
                } else {
                    // Non-success responses take their error from ElementArrayParameter.errorOf
                    // rather than from this code.
                    FetchResult.Failure(ElementArrayParameter.errorOf(response))
                }
            }
        } catch (e: Exception) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(config, null), "addMap()")
                }
            }
            FetchResult.Failure(ErrorResult(10602))
        } finally {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(config, null), "WS request, step DONE, map: $url")
                }
            }
            // The response holds its whole body; ElementContact closed the connection after
            // reading it, so nothing is left open here.
        }
    }

    /**
     * Does not check for duplicates itself; addMapInternal removes any older entry first.
     */
    private fun addProvider(name: String, id: String, user: String, pass: String): ProviderSimple {
        // add into list, save and inform subscribers
        val newItem = ProviderSimple(providerType(), name)
        newItem.serviceId = id
        newItem.userName = user
        newItem.userPass = pass
        providers.add(newItem)
        saveMaps()
        EventBus.getDefault().post(Selection.ProviderHolder(newItem))
        return newItem
    }

    /**
     * Goes through getMap, so an entry that cannot be built may trigger a network fetch.
     */
    fun providerFor(item: ProviderSimple): T? {
        return getMap(item.serviceId)
    }

    /**
     * Returns a stored provider when one can be built; otherwise it fetches in silent mode and
     * builds from the entry that was just added. Returns null on a blank id, on a failed fetch or
     * when the fresh entry still cannot be built.
     */
    @JvmOverloads
    fun getMap(
        id: String,
        listOfRequestParams: Hashtable<String, String>? = null
    ): T? {
        // check if provided data represents map
        val p = getMapIfExists(id)
        if (p != null) {
            return p
        }

        // check name
        if (id.isBlank()) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(config, null),
                            "getMap($id, $listOfRequestParams), provider does not exists and baseUrl not defined")
                }
            }
            return null
        }

        // try to load data
        val provider = findProvider(id)
        // When an entry exists but could not be built, its stored userName and userPass are reused
        // as the user and password of the new fetch; with no entry both are empty.
        val baseUrl = provider?.userName ?: ""
        val user = provider?.userPass ?: ""
        val res = addMapInternal(id, baseUrl, user, listOfRequestParams, true)
        if (res !is FetchResult.Success) {
            return null
        }
        val item = res.value ?: return null
        try {
            return createProvider(item.serviceId)
        } catch (e: InvalidObjectException) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(config, null),
                            "getMap($id), unable to initialize just loaded provider: " + item)
                }
            }
        }
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null),
                        "getMap($id), unable to generate/obtain valid map")
            }
        }
        return null
    }

    /** The map [id] was changed: shown again when it is the active one. */
    fun notifyMapChanged(id: String) {
        // Calling setActiveProvider with the same id hides the current layer and creates a new one
        // from the entry, so the change becomes visible.
        if (isActiveProvider(id)) setActiveProvider(id)
    }

    /**
     * Swallows only InvalidObjectException; any other exception thrown by createProvider reaches
     * the caller.
     */
    fun getMapIfExists(id: String): T? {
        try {
            // check if we can generate map from id
            val item = findProvider(id)
            if (item != null) {
                return createProvider(item.serviceId)
            }
        } catch (e: InvalidObjectException) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(config, null),
                            "getMapIfExists($id), provider exists, but cannot be loaded => reinitialize needed")
                }
            }
        }
        return null
    }

    /**
     * Tries StringUtils.matches on the raw ids first, then on both ids passed through
     * normalizeName, returning the first entry that matches in list order.
     */
    fun findProvider(id: String): ProviderSimple? {
        // try to find direct match
        var item = providers.firstOrNull { StringUtils.matches(it.serviceId, id) }
        if (item != null) {
            return item
        }

        // try to find modification
        for (pItem in providers) {
            if (StringUtils.matches(normalizeName(pItem.serviceId),
                            ProviderRegistry.normalizeName(id))) {
                return pItem
            }
        }
        return null
    }

    fun hasProvider(id: String): Boolean {
        return findProvider(id) != null
    }

    /**
     * Matches a provider to an entry by its id(), using the same comparison as the direct step of
     * findProvider.
     */
    private fun sameKey(source: CapabilitiesDocument, item: ProviderSimple): Boolean {
        return StringUtils.matches(source.id(), item.serviceId)
    }

    /**
     * Does nothing when no entry matches the provider's id.
     */
    fun deleteMap(source: T, fullRemove: Boolean, broadcastMsg: Boolean = true) {
        val m = findProvider(source.id())
        if (m != null) {
            removeProvider(m, fullRemove, broadcastMsg)
        }
    }

    /**
     * Clears only the reference to the active provider and does not hide its layer. The list
     * change and the save happen at once, while the deletion of cache and tiles runs on a new
     * thread after the call returns.
     */
    fun removeProvider(item: ProviderSimple, fullRemove: Boolean, broadcastMsg: Boolean) {
        // remove from list
        if (currentProvider != null &&
            sameKey(currentProvider!!, item)) {
            currentProvider = null
        }
        providers.remove(item)
        saveMaps()
        if (broadcastMsg) {
            EventBus.getDefault().post(Selection.ProviderHolder2(item))
        }

        // also for full removal remove all maps from cache
        if (fullRemove) {
            kotlin.concurrent.thread {
                clearMapCache(item.serviceId)
            }
        }
    }

    private fun clearMapCache(id: String) {
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null), "clearMapCache($id), started")
            }
        }
        // Both folders are named from normalizeName(id), so ids that normalize to the same text
        // share them.
        val cacheDir = ProviderRegistry.cacheDir(providerType(), id)

        // remove map data directory
        FileUtils2.delete(cacheDir)

        // remove stored map tiles
        FileUtils2.delete(ProviderRegistry.tilesDir(providerType(), id))
        LogCategory.default.let { config ->
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null), "clearMapCache($id), done")
            }
        }
    }

    /**
     * The list is cleared before parsing, so an unreadable file leaves an empty or partial list.
     * Version 0 and unknown versions give an empty list. Version 1 stores a count, then strings
     * per entry with encrypted credentials. Version 2 is the format that saveMaps writes.
     */
    private fun loadMaps() {
        val file = File(StorageRoot.root, this.fileName())
        val fileContent = FileUtils2.readBytes(file)
        this.providers.clear()
        try {
            if (fileContent != null && fileContent.size > 0) {
                val ip = ByteReader(fileContent!!)
                val version = ip.readInt()
                // Returns early, but the finally-free path means the empty list is simply kept.
                if (version == 0) {
                    return
                } else if (version == 1) {
                    val cnt = ip.readInt()
                    for (i in 0 until cnt) {
                        val item = ProviderSimple(providerType(), ip.readString())
                        item.serviceId = ip.readString()
                        item.serviceId = ip.readString()
                        // decryption key is read from a field of a dynamically resolved class
                        item.userName = (OCfs.decrypt(ip.readString(),
                                (ClassResolver.resolve(4 - TextUtils.getOffsetAfter("", 0),
                                        ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                        MotionEvent.axisFromString("") + 262) as Class<*>)
                                        .getField("initViewTreeOwners").get(null) as ByteArray))
                        item.userPass = (OCfs.decrypt(ip.readString(),
                                (ClassResolver.resolve(3 - Process.getGidForName(""),
                                        TextUtils.indexOf("", "", 0).toChar(),
                                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 261) as Class<*>)
                                        .getField("initViewTreeOwners").get(null) as ByteArray))
                        this.providers.add(item)
                    }
                }
                // Checked on its own rather than with else-if, which has the same effect because
                // version holds one value.
                if (version == 2) {
                    ip.readList(ProviderSimple::class.java).forEach { this.providers.add(it) }
                }
            } else if (!file.exists()) {
                // no file yet, create it
                onNoMapsFile()
                saveMaps()
            }
        } catch (e2: Exception) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e2, LogFormatter.format(config, null), "loadMaps()")
                }
            }
        }
    }

    /**
     * Hook for subclasses, run on first load before the list is saved; it can add default entries.
     */
    protected open fun onNoMapsFile() {}

    /**
     * Always writes version 2 followed by the whole list, so a file read in the version 1 format
     * is rewritten as version 2 at the next save; errors are only logged.
     */
    private fun saveMaps() {
        try {
            val op = ByteWriter()
            op.writeInt(2)
            op.writeList(providers)
            FileHelper.writeBytes(op.toByteArray(), File(StorageRoot.root, this.fileName()))
        } catch (e: Exception) {
            LogCategory.default.let { config ->
                if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(config, null), "saveMaps()")
                }
            }
        }
    }

    companion object ProviderRegistry {
        /**
         * Returns the single manager for each Type; the when covers every constant of Type.
         */
        fun manager(type: Type): MapProviderManager<*> {
            return when (type) {
                Type.WMS -> WmsProvider.instance
                Type.WMTS -> WmtsMapSource.instance
                Type.WFS -> WfsMapsSource.get()
            }
        }

        /**
         * For WFS the lookup goes through getMap, which may fetch over the network when no usable
         * entry is stored; it returns null when no provider results.
         */
        fun createLayer(
            prvType: Type,
            id: String,
            content: MapContent
        ) : MapLayer? {
            var res: MapLayer? = null
            when(prvType) {
                // WMS maps (no manager of them, see manager) and the WMTS maps that the map
                // manager lists (ids of that client) are drawn by the app's small client
                // o/MapServiceManager.kt
                Type.WMS, Type.WMTS -> res = MapServiceManager.get(prvType).createLayer(id, content)
                Type.WFS -> {
                    val manager = WfsMapsSource.get()
                    val provider = manager.getMap(id)
                    if (provider != null) {
                        res = manager.createLayer(content, provider)
                    }
                }
            }

            return res
        }

        /**
         * Renames and clears the provider, then copies its name to the matching stored entry and
         * saves the list; nothing is saved when no entry matches.
         */
        fun clearMap(provider: CapabilitiesDocument, name: String) {
            provider.setTitle(name)
            provider.clear()
            val manager = manager(provider.type)
            val item = manager.findProvider(provider.id())
            if (item != null) {
                item.name = provider.name
                manager.saveMaps()
            }
        }

        fun normalizeName(url: String): String {
            // lowercase, keep only letters and digits
            val sb = StringBuilder()
            // Only one trailing "?" is removed, and only after spaces and newlines are gone and
            // the text is lowercased.
            val tmp = url.replace(Regex("\n"), "").replace(Regex(" "), "").lowercase(Locale.ROOT).run {
                if (endsWith("?")) {
                    substring(0, length - 1)
                } else this
            }
            val normal = tmp.replace("service=wms", "")
                .replace("service=wmts", "")
                .replace("request=getcapabilities", "")
                .replace("/wmtscapabilities.xml", "")
            for (i in 0 until normal.length) {
                val ch = normal.get(i)
                // Character.isLetterOrDigit also keeps non-ASCII letters and digits.
                if (Character.isLetterOrDigit(ch)) {
                    sb.append(ch)
                }
            }

            // create map name
            return sb.toString()
        }

        /**
         * Each type has its own cache root, and the subfolder is the normalized address, so two
         * addresses that differ only in case or punctuation share one folder.
         */
        fun cacheDir(type: Type, url: String): File {
            return when (type) {
                Type.WMS -> File(
                    AppDirs.getDirCache(AppDirs.CacheDir.MAP_WMS),
                    normalizeName(url)
                )
                Type.WMTS -> File(
                    AppDirs.getDirCache(AppDirs.CacheDir.MAP_WMTS),
                    normalizeName(url)
                )
                Type.WFS -> File(
                    AppDirs.getDirCache(AppDirs.CacheDir.MAP_WFS),
                    normalizeName(url)
                )
            }
        }

        /**
         * Follows the same naming rule as cacheDir but under the tile cache roots, which
         * clearMapCache deletes together with the data folder.
         */
        fun tilesDir(type: Type, url: String): File {
            return when (type) {
                Type.WMS -> File(
                    AppDirs.getDirCache(AppDirs.CacheDir.MAP_TILES_WMS),
                    normalizeName(url)
                )
                Type.WMTS -> File(
                    AppDirs.getDirCache(AppDirs.CacheDir.MAP_TILES_WMTS),
                    normalizeName(url)
                )
                Type.WFS -> File(
                    AppDirs.getDirCache(AppDirs.CacheDir.MAP_TILES_WFS),
                    normalizeName(url)
                )
            }
        }
    }
}
