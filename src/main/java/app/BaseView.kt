package app

import android.os.Bundle
import com.dradenia.locus.core.R
import org.greenrobot.eventbus.ThreadMode
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * View model behind the content browser. It keeps a stack of loaded contents, tracks search mode
 * separately, and picks what to show in onTakeView from a fixed priority order.
 */
class BaseView : MediaBrowserViewModel<ContentView>() {

    // label IDs received in intent, used for the first request
    private var refreshCurItemLabelIds: IntArray? = null

    // loading msg displayed flag
    private var loadingStarted: Boolean = false

    // content of the last search
    var currentStrength: ContentData? = null
        private set

    // suggestions loaded for the default state
    var lastStrength: ContentData? = null
        private set

    // action requested in intent
    private var refreshTemp: Int = 0

    // flag, which define last content and it's used only for search part
    private var isSearching = false

    // ID of item received in intent
    private var refreshCurItemId: Long = -1L

    // ID of region received in intent
    private var refreshRegion: Int = -1

    // stack of loaded contents
    private val stack: MutableList<ContentData> = ArrayList()

    /**
     * Content on top of the stack or `null` if stack is empty.
     */
    val topStrength: ContentData?
        get() = if (stack.size > 0) {
            stack[stack.size - 1]
        } else {
            null
        }

    override fun onCreate(view: Bundle?) {
        super.onCreate(view)

        // register EventBus
        EventBus.getDefault().register(this)
    }

    override fun onRestore(setting: ContentView, group: Bundle?) {
        // parse requested action and item ID
        refreshTemp = setting.intent.getIntExtra("action_id", refreshTemp)
        // Missing extras keep the current values: -1 means no item, 0 no action.
        refreshCurItemId = setting.intent.getLongExtra("item_id", refreshCurItemId)

        // check available item labels
        refreshCurItemLabelIds = setting.intent.getIntArrayExtra("label_ids")

        refreshRegion = setting.intent.getIntExtra("region_id", refreshRegion)
    }

    override fun onTakeView(setting: ContentView?) {
        debug {
            "onTakeView($setting), msgPos: ${messagePositive()}, msgNeg: ${messageNegative()}, " +
                    "task: ${taskRunner()}"
        }
        if (setting == null) {
            return
        }

        // display error of the last task
        val error = takeError(true)
        if (error != null) {
            if (error.isPlainMessage()) {
                setting.showMessage(ViewMessage.Text(error.message().toString()))
                return
            }
            setting.showError(error)
            return
        }

        // display waiting message
        if (TextChecks.hasText(messagePositive())) {
            setting.showMessage(ViewMessage.Text(messagePositive().toString()))
            // Cleared so the waiting message is shown once and the next pass falls through.
            setMessagePositive("")
            return
        }

        // map content is displayed directly
        val strength = topStrength
        // Checked before the running-task branch, so a map stays visible while more data for it
        // loads.
        if (strength != null && !isSearching && strength.type() == ContentData.Type.MAP) {
            setting.showContent(strength, false)
            return
        }

        // task is running
        if (taskRunner() != null) {
            val task = taskRunner()?.currentTask()
            // Only a task created with `available = true` (loadMore joining into a parent) leaves
            // current content visible. Any other task shows the skeleton or a loading text
            // instead.
            if (task !is ContentTask || !task.isAvailable()) {
                if (strength != null && strength.type() == ContentData.Type.SKELETON) {
                    setting.showContent(strength, isSearching)
                    return
                }
                // "Initializing" appears only before the first sync has been started. After that
                // the text is "loading".
                if (!loadingStarted) {
                    val text = ResourceTexts.get(R.string.initializing)
                    setting.showLoading(text)
                    return
                }
                val text = ResourceTexts.get(R.string.loading)
                setting.showLoading(text)
                return
            }
        }

        // initial loading
        if (!loadingStarted) {
            // Set before the sync task starts, so the next pass sees the task running and shows
            // "loading" rather than "initializing".
            loadingStarted = true
            showLoading()
            return
        }

        // handle action requested in intent
        when (refreshTemp) {
            1 -> loadUserProfile()
            // The pending action runs 1000 ms later on the main thread.
            2 -> MainHandler.postDelayed(1000L) {
                setting.runPendingAction()
            }
        }
        // Cleared so the intent action runs only on the first pass that gets this far.
        refreshTemp = 0

        // display result of search
        val searchStrength = currentStrength
        if (searchStrength != null && isSearching) {
            setting.showContent(searchStrength, true)
            return
        }

        // display last content
        if (strength != null) {
            // Content stamped with another profile is not shown; processReady schedules its reload
            // instead.
            if (processReady(strength)) {
                setting.showContent(strength, false)
            }
            return
        }

        // display suggestions
        val suggestions = lastStrength
        if (suggestions != null && suggestions.items().size > 0) {
            setting.showSuggestions()
            return
        }

        // load item requested in intent
        if (refreshCurItemId >= 0L) {
            val reader = ItemReader()
            reader.setId(refreshCurItemId)
            showItem(reader)
            return
        }

        // load labels requested in intent
        val labelIds = refreshCurItemLabelIds
        if (labelIds != null && labelIds.isNotEmpty()) {
            val overlay = createOverlay()
            for (id in labelIds) {
                overlay.add(id)
            }
            if (refreshRegion >= 0) {
                overlay.setRegion(refreshRegion)
            }
            // Cleared so the label request from the intent is sent only once.
            refreshCurItemLabelIds = null
            executeRequest(overlay)
            return
        }

        showDefault()
    }

    override fun onDestroy() {
        super.onDestroy()

        // unregister EventBus
        EventBus.getDefault().unregister(this)
    }

    /**
     * Try to handle back step.
     * @return `TRUE` if back step was handled
     */
    fun handleBackStep(): Boolean {

        // a task is running
        if (taskRunner() != null) {
            val task = taskRunner()?.currentTask()

            // define if running task is joined to parent content
            val isParent = (task as? ContentTask)?.isAvailable() ?: false

            // define if current view contains map
            val isMap = topStrength?.type() == ContentData.Type.MAP

            // define if current view contains skeleton
            val isSkeleton = topStrength?.type() == ContentData.Type.SKELETON

            // A standalone request with plain content on top is simply cancelled, and the stack is
            // left alone. Joined, map and skeleton states cancel too but still go on to pop the
            // stack.
            if (!isParent && !isMap && !isSkeleton) {
                debug { "performBackStep(), handled" }
                popBackStep(true)
                return true
            } else {
                debug { "performBackStep(), parent: $isParent, map: $isMap, skeleton: $isSkeleton" }
                popBackStep(false)
            }
        }

        // try to return to previous stack
        if (stack.size > 0) {
            val last = stack[stack.size - 1]
            stack.remove(last)
            // A popped search entry carries its query as description, so the search is started
            // again. Otherwise the new top is checked again against the current user.
            if (last.description().isNotEmpty()) {
                startSearch(last.description())
            } else if (stack.size > 0) {
                processReady(stack[stack.size - 1])
            }
        }
        // Returns `true` only in the cancelled-task case above. Popping the stack still returns
        // `false`.
        return false
    }

    /**
     * Check if content is valid for current user.
     * @param strength data structure to show
     * @return `TRUE` if data are valid for current user
     */
    private fun processReady(strength: ContentData): Boolean {
        var res = true

        // user is not checked for search result
        val store = ProfileManager.currentProfile()
        // With no profile, or for search content, any content counts as valid.
        if (store != null && strength.store() != store
            && strength.type() != ContentData.Type.SEARCH
        ) {

            // content is from different user, reload data
            val overlay = strength.overlay()
            if (overlay != null) {
                debug { "onTakeView(), invalid user, reload view" }
                // The reload is posted 500 ms later instead of run inline. The method still
                // returns `false` at once.
                MainHandler.postDelayed(500L) {
                    executeRequest(overlay)
                }
            }

            res = false
        }
        return res
    }

    /**
     * Process loaded content and place it into stack.
     */
    private fun processStrengthInternal(strength: ContentData?, force: Boolean) {

        // check if we have data
        if (strength == null) {
            return
        }

        // set current user data (or empty if user is not registered)
        strength.setStore(ProfileManager.currentProfile())

        // check if current or new data are map
        val topValue = topStrength
        val topSettings = topValue?.settings()
        if (topSettings != null) {
            // create copy to have local reference
            val newSet = FilterSettings(topSettings.sourceItems())
            // When the top has settings, new content must carry an overlay. The new settings start
            // from the top's items plus every value of the new overlay.
            val overlay = strength.overlay()!!
            for (i in overlay.values()) {
                newSet.add(i.toInt())
            }

            strength.setSettings(newSet)
        } else {
            // create set to handle changes
            strength.setSettings(FilterSettings(strength.items()))
        }

        // Forced or non-map content replaces any earlier entry with the same URL (offset ignored)
        // and is pushed on top. Otherwise the top is a map, so only the new providers are merged
        // into it and the stack stays the same size.
        if (force || topValue?.type() != ContentData.Type.MAP) {
            // current stack doesn't contain map or new data don't have map data, remove last content

            debug { "onContentLoaded(), new general data" }

            // search if last content was before
            for (i in stack.size - 1 downTo 0) {
                if (readMatch(stack[i].url(), strength.url())) {
                    stack.remove(stack[i])
                    debug { "onContentLoaded(), removed old content" }
                }
            }

            // add info about new content to stack
            stack.add(strength)

        } else {
            // current stack contains map, and new data contains map data

            debug { "onContentLoaded(), new data for map" }

            for (item in strength.getProviders()) {
                topValue?.addProvider(item)
            }
        }
    }

    fun findByText(text: String): ContentData? {
        for (s in stack) {
            // compare contents
            if (readMatch(s.url(), text)) {
                return s
            }
        }
        return null
    }

    /**
     * Refresh user profile and synchronize content in background.
     */
    private fun showLoading() {
        processGroup(object : ContentTask(false) {
            override fun runInBackground(scope: TaskScope) {
                ProfileManager.refresh()
                ContentSync.sync(null)
            }
        })
    }

    /**
     * Load suggestions for default state.
     */
    private fun showDefault() {
        processGroup(SuggestionsTask())
    }

    /**
     * Check if any user profile is available.
     */
    fun hasStore(): Boolean = ProfileManager.currentProfile() != null

    fun loadUserProfile() {
        ProfileManager.load(20291, mode = ProfileManager.LoadMode.CACHED)
    }

    /**
     * Write debug message, when debug level is enabled.
     */
    private inline fun debug(message: () -> String) {
        val settings = LogCategory.default
        if (settings.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(settings, null), message())
        }
    }

    /**
     * Start search for some query.
     * @param query text to search
     */
    fun startSearch(query: String) {
        // change search flag
        isSearching = true

        // create new content
        currentStrength = ContentData().apply {
            setType(ContentData.Type.SEARCH)
            setDescription(query)
        }

        cancelTask()
        showEmptyState()
    }

    /**
     * Reset search flag for [isSearching].
     */
    fun clearSearching() {
        isSearching = false
    }

    /**
     * Execute auto complete search for some query.
     * @param newText new text to search
     * @return `TRUE` if search was launched
     */
    fun search(newText: String?): Boolean {
        // clean old data
        cancelTask()

        // check length for searching
        if (newText == null || newText.length < 3) {
            return false
        }

        // create new overlay
        val overlay = ContentRequest(ContentRequest.Type.SEARCH_AUTOCOMPLETE)
        overlay.setQuery(newText)

        // execute request, wait for result
        startTask(AutocompleteTask(overlay), false, true)

        return true
    }

    /**
     * User has submitted the query from search bar
     * @param query The query
     * @return `true` if search was triggered, `false` otherwise
     */
    fun onQuerySubmit(query: String): Boolean {
        if (TextChecks.hasText(query)) {
            val overlay = ContentRequest(ContentRequest.Type.SEARCH)
            overlay.setQuery(query)
            executeRequest(overlay)
            return true
        }

        return false
    }

    /**
     * Compare two content URLs, "offset" query parameter is ignored.
     */
    private fun readMatch(one: String, two: String): Boolean {
        // check simple state
        if (!one.isBlank() && !two.isBlank()) {
            if (one == two) {
                return true
            }
        }

        // compare parsed URLs
        val urlOne = ParsedUrl.parse(one) ?: return false
        val urlTwo = ParsedUrl.parse(two) ?: return false

        // compare "host" and "port"
        if (urlOne.host() != urlTwo.host() ||
            urlOne.port() != urlTwo.port()
        ) {
            return false
        }

        // compare every query parameter, but skip "offset" part
        for (name in urlOne.queryNames()) {
            if (name != "offset") {
                if (urlOne.queryValue(name) != urlTwo.queryValue(name)) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Request data for specified IDs.
     * @param ids IDs to load
     */
    fun applyIds(ids: ReaderValues) {

        // create new overlay
        val overlay = createOverlay(
            ContentRequest.Type.SEARCH
        )
        for (item in ids.ids()) {
            overlay.add(item.toInt())
        }
        if (ids.region() > 0) {
            overlay.setRegion(ids.region())
        }

        // execute and show request
        executeRequest(overlay)
    }

    fun applyEnd(item: ReaderEnd, isChain: Boolean) {

        // create overlay, depending if user want to add some element to existing
        val overlay = createOverlay(
            ContentRequest.Type.SEARCH,
            if (isChain) {
                topStrength
            } else {
                null
            }
        )
        overlay.add(item.region())

        // execute and show request
        executeRequest(overlay)
    }

    fun applyEntry(item: ReaderEntry, isChain: Boolean) {

        // create overlay, depending if user want to add some element to existing
        val overlay = createOverlay(
            ContentRequest.Type.SEARCH,
            if (isChain) {
                topStrength
            } else {
                null
            }
        )
        // Inherited values are dropped; only the region of the entry is used.
        overlay.reset()
        overlay.setRegion(item.ids())

        // execute and show request
        executeRequest(overlay)
    }

    /**
     * Creates overlay with some default values.
     * @param type type of execution
     * @param currentStrength if not `null`, overlay will be initialized from previous content
     */
    private fun createOverlay(
        type: ContentRequest.Type = ContentRequest.Type.SEARCH,
        currentStrength: ContentData? = topStrength
    ): ContentRequest {

        // create overlay
        val overlay = ContentRequest(type)

        // init overlay from previous value
        if (currentStrength != null) {
            currentStrength.overlay()?.let {
                overlay.addAll(it)
            }
        }

        return overlay
    }

    fun applySettings(currentStrength: ContentData, settings: FilterSettings) {

        // prepare overlay from current data
        val overlay = currentStrength.overlay()!!.copy()
        // Starts again from the first page, holding only the ends chosen in settings.
        overlay.setOffset(0)
        overlay.values().clear()

        // fill overlay with IDs from settings
        for (item in settings.ends()) {
            overlay.add(item.region())
        }

        // execute and show request
        executeRequest(overlay)
    }

    fun showItem(provider: ContentItem) {
        val overlay = ContentRequest(
            ContentRequest.Type.SEARCH
        )
        overlay.add(provider.id())

        val reader = ItemReader(provider)
        // use empty drawable for empty item
        if (provider.isEmpty()) {
            reader.setDrawable(R.drawable.var_empty.toString())
        }

        // A skeleton is pushed at once, so onTakeView can show the item while its request runs.
        val strength = ContentData().apply {
            setType(ContentData.Type.SKELETON)
            setReader(reader)
        }

        applyOverlay(overlay, strength)
    }

    /**
     * Display content created from selected items.
     */
    fun onItemMoreClicked(items: List<ReaderNode>?) {
        if (items == null || items.isEmpty()) {
            debug { "onItemMoreClicked($items), invalid items or content" }
            return
        }

        val strength = ContentData()
        strength.setFlag(true)

        // prepare overlay
        val overlay = ContentRequest(
            ContentRequest.Type.SEARCH
        )
        for (item in overlay.values()) {
            overlay.add(item.toInt())
        }

        // check type of items
        strength.setOverlay(overlay)
        // The first item decides the type. Every item must have that type, or the cast fails.
        if (items[0] is ReaderEnd) {
            for (item in items) {
                strength.addEnd(item as ReaderEnd)
            }
        } else if (items[0] is ReaderEntry) {
            for (item in items) {
                strength.addEntry(item as ReaderEntry)
            }
        }

        processStrengthInternal(strength, true)

        showEmptyState()
    }

    fun writeMap(strength: ContentData) {

        val overlay = createOverlay(
            ContentRequest.Type.SEARCH_MAP,
            strength
        )
        overlay.reset()

        val newStrength = ContentData().apply {
            setType(ContentData.Type.MAP)
            setOverlay(overlay)
            clearItems()
            // copy selected ends from settings
            val list = strength.settings()?.ends()
            if (list != null) {
                for (i in list) {
                    items().add(i)
                }
            }
            val providers = strength.getProviders()
            for (p in providers) {
                addProvider(p)
            }
        }

        // Forced, so the map is pushed even when the top is already a map.
        processStrengthInternal(newStrength, true)

        showEmptyState()
    }

    /**
     * Load next page of content.
     */
    fun loadMore(strength: ContentData) {
        // Waits 250 ms before requesting.
        MainHandler.postDelayed(250L) {
            val overlay = strength.overlay()!!.copy()
            // Requests the following page. For example, offset 20 and limit 20 give offset 40. The
            // copy leaves the parent's overlay unchanged until the result is joined.
            overlay.setOffset(overlay.offset() + overlay.limit())
            executeRequest(overlay, strength)
        }
    }

    private fun applyOverlay(overlay: ContentRequest, strength: ContentData) {
        // set current overlay into content
        strength.setOverlay(overlay)
        strength.clearItems()

        processStrengthInternal(strength, true)

        // execute and show request
        executeRequest(overlay)
    }

    /**
     * Execute request.
     * @param overlay request parameters
     * @param parent if not `null`, loaded data are joined into this content
     */
    private fun executeRequest(
        overlay: ContentRequest,
        parent: ContentData? = null
    ) {
        debug { "executeRequest($overlay, $parent)" }

        // Any running task is cancelled first, so only the newest request delivers a result.
        cancelTask()

        // Marks the task as joined, which keeps the parent content visible in onTakeView and
        // handleBackStep.
        val join = parent != null
        processGroup(object : ContentTask(join) {

            private var loaded: ContentData? = null

            override fun runInBackground(scope: TaskScope) {
                ContentLoader.load(overlay, object : LoadCallback<ContentData> {
                    override fun onResult(result: ContentData) {
                        loaded = result
                    }

                    override fun onError(error: TaskError) {
                        setError(error)
                    }
                })
            }

            override fun onFinished() {
                super.onFinished()
                loaded?.let { strength ->
                    strength.setDescription(overlay.query())

                    var target = parent
                    if (target != null) {
                        // join loaded data into parent content
                        for (provider in strength.getProviders()) {
                            target.addProvider(provider)
                        }
                        // The parent takes over the paging values only after a successful load, so
                        // the next loadMore continues from here.
                        target.overlay()!!.setOffset(overlay.offset())
                        target.overlay()!!.setLimit(overlay.limit())
                    } else {
                        processStrengthInternal(strength, false)
                        target = strength
                    }

                    for (number in overlay.values()) {
                        target.settings()?.add(number.toInt())
                    }

                    strength.reader()?.let { reader ->
                        EventBus.getDefault().post(ContentEvents.ReaderLoaded(reader))
                    }
                } ?: debug { "executeRequest($overlay), invalid result" }
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: ProfileEvents.UserChanged) {
        debug { "onEvent, user: ${action.user()}" }

        showEmptyState()
    }

    private inner class AutocompleteTask(private val overlay: ContentRequest) :
        ContentTask(false) {

        private var read: ContentData? = null

        override fun runInBackground(scope: TaskScope) {
            ContentLoader.load(overlay, object : LoadCallback<ContentData> {
                override fun onResult(result: ContentData) {
                    read = result
                }

                override fun onError(error: TaskError) {
                    setError(error)
                }
            })
        }

        override fun onFinished() {
            super.onFinished()
            val strength = read
            if (strength != null) {
                // Autocomplete results are always typed as search so that processReady skips the
                // user check.
                strength.setType(ContentData.Type.SEARCH)
                currentStrength = strength
            }
        }
    }

    private inner class SuggestionsTask : ContentTask(false) {

        private var currentStrength: ContentData? = null

        override fun runInBackground(scope: TaskScope) {
            val tempOverlay = ContentRequest(ContentRequest.Type.SUGGESTIONS).apply {
                // Suggestions are limited to 10.
                setLimit(10)
            }
            ContentLoader.load(tempOverlay, object : LoadCallback<ContentData> {
                override fun onResult(result: ContentData) {
                    currentStrength = result
                }

                override fun onError(error: TaskError) {
                    setError(error)
                }
            })
            // Top content is loaded only after suggestions succeeded, and its IDs are merged into
            // them.
            if (currentStrength == null) {
                return
            }

            // add data of top content
            val overlay = ContentRequest(ContentRequest.Type.BASE_TOP)
            ContentLoader.load(overlay, object : LoadCallback<ContentData> {
                override fun onResult(result: ContentData) {
                    currentStrength?.ids()?.addAll(result.ids())
                }

                override fun onError(error: TaskError) {
                    setError(error)
                }
            })
        }

        override fun onFinished() {
            super.onFinished()
            val strength = currentStrength
            // A failed load keeps the previous suggestions.
            if (strength != null) {
                lastStrength = strength
            }
        }
    }

    /**
     * Task of this view.
     * @param available `true` if task joins loaded data into parent content
     */
    private abstract inner class ContentTask(private val available: Boolean) : Task() {
        fun isAvailable(): Boolean {
            return available
        }
    }
}
