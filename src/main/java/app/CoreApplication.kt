package app
import o.StringUtils

import android.content.Intent
import android.graphics.Bitmap
import com.dradenia.android.library.core.features.startScreen.StartScreen
import java.io.File
import o.RemoteConfigRegistrar
import o.aUD
import o.bBE
import o.setFlexWrap

/**
 * Base application class.
 */
abstract class CoreApplication : BaseApplication(), RemoteConfigRegistrar.RemoteActionCompatParcelizer {

    /**
     * Custom action, created lazily by the subclass.
     */
    private val resultLazy = lazy { createCustomAction() }
    /**
     * Built on first access through createCustomAction, then the same instance is returned.
     */
    val customAction get() = resultLazy.value

    override fun write(screen: StartScreen, intent: Intent, firstValue: Long, secondValue: Long) {
        StartScreenHandler.handle(screen, screen.intent, firstValue, secondValue)
    }

    override fun write(instance: DragEndEvent) {
        IdleTimeCounter.getInstance().init()
    }

    override fun read(context: Any) {
        IdleTimeCounter.getInstance().init()
        ProximityGestureManager.init()
    }

    override fun getAppVariantName(): String {
        return AppVariant.get().getName()
    }

    override fun setupActivity(activity: AppActivity) {
        super.setupActivity(activity)
        WindowSettings.getHandler().read(activity.window)
    }

    /**
     * Return root folder from [AppPaths] or `null`.
     */
    override fun getRootDir(): File? {
        return if (!StringUtils.isEmpty(AppPaths.rootPath)) {
            AppPaths.write(this)
        } else {
            null
        }
    }

    /**
     * Get folder for storing cache data.
     *
     * @return cache folder inside [getRootDir] or `null` if not available
     */
    override fun getCacheFolder(): File? {
        val tmp = getRootDir()
        // Returns null whenever FileUtils2.init rejects the root; the cache subfolder itself is
        // not created here.
        if (!FileUtils2.init(tmp)) {
            return null
        }

        // set subfolder and return info
        return File(tmp, CACHE_FOLDER_NAME)
    }

    override fun getImageGetter(): ImageGetter {
        return InternalImageGetter.read()
    }

    override fun loadBitmap(path: String): Bitmap? {
        // A result from TrackImageRequests wins. Otherwise only non-http paths go to IconLoader;
        // the prefix check also covers https.
        val bitmap = TrackImageRequests.read(path)
        if (bitmap != null) {
            return bitmap
        }
        return if (!path.startsWith("http")) {
            IconLoader.read(path)
        } else {
            null
        }
    }

    override fun write(file: String): Int {
        return if (RouteFileMatcher.read(file)) {
            CompositeList.getValue()
        } else super.write(file)
    }

    override fun read(parcelizer: bBE.IconCompatParcelizer) {
        // The request interceptor is registered before the response interceptor.
        parcelizer.read(Interceptors.Request())
        parcelizer.read(Interceptors.Response())
    }

    override fun createSubscriber(): Subscriber {
        return EventSubscriber()
    }

    override fun read(): RemoteConfigRegistrar {
        return RemoteConfigRegistrar.read()
            .write(aUD.RemoteActionCompatParcelizer(this, AppEntryPoint::class.java).provideFlexWrap())
            .IconCompatParcelizer()
    }

    /**
     * Called with launch information. Empty by default.
     *
     * @param uid launch information
     */
    open fun onUid(uid: LaunchInfo) {
    }

    /**
     * Create the custom action provided by [customAction].
     */
    protected abstract fun createCustomAction(): CustomAction

    interface AppEntryPoint {
        fun provideFlexWrap(): setFlexWrap
    }

    companion object {

        /**
         * Name of the cache folder.
         */
        private const val CACHE_FOLDER_NAME = "cache/"

        /**
         * Get UTM parameters for resource link.
         * @return UTM parameters
         */
        private val utmParams: String
            get() {
                // Only plain spaces become underscores, e.g. "a b c" gives "a_b_c".
                val appType = Regex(" ").replace(AppInfo.getAppType(), "_")
                return "utm_source=application&utm_medium=$appType"
            }

        /**
         * Append UTM params to given link and return compose path.
         * @param linkPattern   given link
         * @return decorated link
         */
        fun appendUtm(linkPattern: String): String {
            // "/help" becomes "/help?utm_source=...", while "/help?id=1" becomes
            // "/help?id=1&utm_source=...".
            return if (linkPattern.contains("?")) {
                "$linkPattern&$utmParams"
            } else {
                "$linkPattern?$utmParams"
            }
        }
    }
}
