/*
 * Defines the base of an app variant that builds its metadata, actions, theme, entries, permission
 * rationale and account once, on first access, through Kotlin lazy delegates behind plain getter
 * methods. Subclasses supply the abstract create methods plus the screen, permission and layout
 * hooks, while most remaining hooks do nothing or return false, null or an empty value, so a
 * variant overrides only what it needs. Opening a track goes through openTrack, which may first
 * request a session and then call itself again, and ends in showTrackScreen. Point screens go
 * through showPointScreen to the abstract showPoint.
 */
package o

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.locus.core.R
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import app.Logger4

/**
 * Base class of an application variant. Its components are created lazily, on first use.
 */
abstract class AppFlavor(private val dateTransform: DateTransform) {

    /**
     * Uses the default synchronized lazy, so createMetadata runs once per instance even if several
     * threads call metadata(). If it throws, the next access runs it again.
     */
    private val metadataLazy by lazy { createMetadata() }

    private val actionsLazy by lazy { createActions() }

    private val themeLazy by lazy { createTheme() }

    private val entriesLazy by lazy { createEntries() }

    /**
     * createRationale may return null. The !! turns that into a NullPointerException on the first
     * rationale() call, and because the initializer failed, every later call repeats the attempt.
     */
    private val rationaleLazy by lazy { createRationale()!! }

    /**
     * The default createAccount throws, so account() fails unless a subclass overrides it.
     */
    private val accountLazy by lazy { createAccount() }

    /**
     * One listener is shared for the whole lifetime of this instance. Because dragListener() is
     * open, a subclass can bypass it.
     */
    private val dragListenerLazy by lazy { DefaultDragListener() }

    /**
     * Method called directly when application has its own storage directory.
     *
     * @param rootDir application root directory
     */
    open fun onRootDirectorySet(rootDir: File) {
        val logger = LogCategory.default
        // Both the formatting and the message string are built only when the category's minimum
        // priority is at or below VERBOSE.
        if (logger.minPriority.priority <= LogLevel.VERBOSE.priority) {
            Logger4.v(LogFormatter.format(logger, null), "onRootDirectorySet($rootDir)")
        }

        // Observers are told about the storage change only when the feature flag is on. Otherwise
        // setting the root directory has no further effect here.
        if (FeatureFlags.Companion.isEnabled()) {
            StorageNotifier.Companion.notifyChanged()
        }
    }

    fun metadata(): FlavorMetadata {
        return metadataLazy
    }

    open fun items(enabled: Boolean): List<EventBusException> {
        return ItemRegistry.getItems(enabled)
    }

    /**
     * Wraps the track in a PatternSyntaxException and passes it to the abstract showPoint, so the
     * concrete flavor decides how the point screen appears. Index -1 and mode "basic" are the
     * defaults used by openPointScreen.
     */
    fun showPointScreen(activity: MainActivity, track: Track, index: Int = -1, mode: String = "basic") {
        showPoint(activity, PatternSyntaxException(track), index, mode)
    }

    open fun handleTrack(activity: MainActivity, track: Track) {
        Toaster.show(R.string.not_yet_implemented)
    }

    /**
     * Opens the track with the given ID. If the track needs a session and none is available,
     * the session is requested first and the track is opened once the request succeeds.
     */
    fun openTrack(activity: Activity, trackId: Long) {
        // A session is requested only when this track needs one and none is held yet. Otherwise
        // the track opens at once.
        if (Instantiator.Companion.getInstance().requiresSession(trackId)
            && SessionManager.Companion.getSession() == null) {
            // On success, the method calls openTrack again rather than opening the track directly,
            // so the session check runs once more. If the session is still missing, another
            // request is made. On failure, the error is shown and the track is not opened.
            SessionManager.Companion.requestSession(20297, object : ResultCallback<SessionInfo?> {
                override fun onSuccess(result: SessionInfo?) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null), "onSuccess()")
                    }
                    this@AppFlavor.openTrack(activity, trackId)
                }

                override fun onFailed(error: RequestError) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null), "onFailed()")
                    }
                    Toaster.showError(error)
                }
            }, true, SessionManager.Mode.CACHED)
            // The return keeps the track from loading before the session request has answered.
            return
        }
        // If no track exists for this id, the !! throws a NullPointerException instead of opening
        // an empty screen.
        val track = Instantiator.Companion.getInstance().getTrack(trackId)!!
        showTrackScreen(activity, track)
    }

    /**
     * The defaults, no point and index -1L, are what openTrack and openTrackScreen pass.
     */
    open fun showTrackScreen(activity: Activity, track: Track2, trackPoint: TrackPoint? = null, index: Long = -1L) {
        TrackScreen.show(activity, track, trackPoint, index)
    }

    fun actions(): FlavorActions {
        return actionsLazy
    }

    open fun openDrawer(setting: ApnSetting) {
        // Passes the drawer's current visibility back with the target class, so the setting
        // decides what to do from its own state.
        setting.openDrawer(KeyboardShortcutInfo::class.java, setting.isDrawerVisible())
    }

    open fun onProductPurchased(handler: Metadata.Handler, info: ProductPurchaseInfo?, detail: ProductDetail) {
        // A missing purchase info is ignored. With info present, the purchase token is sent onward
        // as a type 1 metadata record.
        if (info == null) {
            return
        }
        handler.handle(Metadata.Companion.newBuilder()
            .setToken(info.token).setType(1)
            .build())
    }

    open fun createBounds(): Bounds {
        // The plain RectF returned here serves as the default Bounds.
        return RectF()
    }

    fun theme(): FlavorTheme {
        return themeLazy
    }

    fun entries(): List<ForegroundServiceStartNotAllowedException> {
        return entriesLazy
    }

    fun notificationEntries(): List<NotificationEntry> {
        // Builds a new filtered list on each call. The underlying entries are still created only
        // once.
        return entries().filterIsInstance<NotificationEntry>()
    }

    fun rationale(): PermissionRationale {
        return rationaleLazy
    }

    fun account(): Account {
        return accountLazy
    }

    protected open fun createAccount(): Account {
        // The base account is not available. Variants that use account() must override this.
        throw IllegalStateException("Requested directions!")
    }

    open fun showItem(activity: MainActivity, id: Long, index: Int) {
        throw IllegalStateException("Should not happen")
    }

    open fun customizeMapPackage(mapPackage: MapPackage) {
        // The id comparison ignores case, so "Australian_250K" also matches. A null details or
        // header skips only the step that needs it.
        if (mapPackage.getInfo().getId().equals("australian_250k", true)) {
            mapPackage.getDetails()?.getHeader()?.setTitle("Australian 250K Maps")
            mapPackage.getDetails()?.setRegion(IconLoader.load("Australia"))
        }
    }

    open fun extraEntries(): List<ExtraEntry> {
        return ArrayList()
    }

    /**
     * The base flavor cannot load entries, so every id is rejected with an
     * IllegalArgumentException.
     */
    open fun loadEntry(id: Long): DataEntry {
        throw IllegalArgumentException("Not yet implemented")
    }

    open fun showTransform(transform: ShortTransform) {
        NodeWriter.Companion.showTransform(transform)
    }

    open fun validUntil(): Calendar {
        val instance = Calendar.getInstance()
        // Long.MAX_VALUE milliseconds puts the date far beyond any real time, so the base flavor
        // never expires.
        instance.timeInMillis = Long.MAX_VALUE
        return instance
    }

    open fun dragListener(): DragListener {
        return dragListenerLazy
    }

    open fun createTextPair(first: String, second: String): TextPair {
        return TextPair(first, second)
    }

    open fun onLocationAtPoint(location: Location, point: TrackPoint) {

    }

    open fun setPanelButtons(list: List<DragButtonPanel.Button>) {

    }

    open fun fillPanel(panel: DetailPanel, layout: LinearLayout) {

    }

    abstract fun showPoint(activity: MainActivity, item: PatternSyntaxException, index: Int, mode: String)

    /**
     * The base flavor reports every key as unsupported.
     */
    open fun isSupported(key: String): Boolean {
        return false
    }

    open fun defaultItems(): Array<EventBusException> {
        return arrayOf()
    }

    open fun getText(id: Int): String {
        return ""
    }

    open fun cacheFor(feature: FeatureKey): WeakCache? {
        return null
    }

    open fun dialogFor(host: ScreenHost, file: File): DetailScreen? {
        return null
    }

    abstract fun permissionsFor(options: PermissionOptions): PermissionSet

    open fun resultFor(key: String): ResultHandler? {
        return null
    }

    open fun transformChanged(transform: ShortTransform) {

    }

    open fun onSpanRead(span: SubscriptSpan, reader: StreamReader) {

    }

    open fun stateChanged(state: ActivityState) {

    }

    /**
     * Returning false means the dialog id was not handled here, leaving it to the caller.
     */
    open fun handleDialog(id: Int, host: ScreenHost): Boolean {
        return false
    }

    abstract fun supportedKeys(): Array<String>

    protected abstract fun createMetadata(): FlavorMetadata

    abstract fun activityStarter(): ActivityStarter

    protected abstract fun createTheme(): FlavorTheme

    protected abstract fun createActions(): FlavorActions

    open fun createButtonView(context: PanelContext, group: ViewGroup, button: DragButtonPanel.Button): View? {
        return null
    }

    protected abstract fun createEntries(): List<ForegroundServiceStartNotAllowedException>

    abstract fun layoutFor(screen: TrackScreen): ScreenLayout

    open fun referrerFor(current: String): Referrer? {
        return null
    }

    open fun managerChanged(manager: NotificationManager) {

    }

    fun uriChanged(uri: Uri) {

    }

    open fun listChanged(list: List<ExitDialogFragment.Option>) {

    }

    open fun instanceChanged(instance: Instance<*>) {

    }

    open fun paramsChanged(params: PictureInPictureParams<*>, transform: ShortTransform) {

    }

    open fun prepareMenu(activity: MainActivity, menu: Menu) {

    }

    open fun onItemsSelected(activity: MainActivity, ids: LongArray) {

    }

    open fun bindAnnotations(annotations: AnnotationSet, listener: UiText.Listener) {

    }

    /**
     * A false result means the intent was not consumed by the flavor.
     */
    open fun handleIntent(context: Context, intent: Intent): Boolean {
        return false
    }

    open fun handleIntent(activity: MainActivity, intent: Intent): Boolean {
        return false
    }

    open fun onMenuItemSelected(activity: MainActivity, item: MenuItem): Boolean {
        return false
    }

    abstract fun targetClass(): Class<*>

    protected abstract fun createRationale(): PermissionRationale?

    open fun configurationListeners(): Array<ConfigurationListener> {
        return arrayOf()
    }

    open fun applyValues(context: Context, key: String, values: ValueMap) {

    }

    open fun processFile(file: File) {

    }

    open fun attach(host: ScreenHost) {

    }

    open fun handleTrackAction(track: Track, action: BadPaddingException.Action): Boolean {
        return false
    }

    fun openTrackScreen(activity: Activity, track: Track2) {
        // Uses the showTrackScreen defaults, no selected point and index -1L, and goes through the
        // open method so overrides apply.
        showTrackScreen(activity, track)
    }

    open fun onTrackPointSelected(point: TrackPoint) {

    }

    fun openPointScreen(activity: MainActivity, track: Track) {
        // Takes the default index -1 and mode "basic" from showPointScreen.
        showPointScreen(activity, track)
    }

    open fun handleResult(transform: BigIntegerTransform, intent: Intent): Boolean {
        return false
    }

    open fun canHandle(activity: MainActivity): Boolean {
        // The base flavor claims no activity. Subclasses return true to take over.
        return false
    }
}
