package app

import android.graphics.Bitmap
import o.ActivityBase
import java.io.File

/**
 * Configuration of the application, created by the application on start.
 *
 * @param mode mode of the application
 */
class AppConfig private constructor(val mode: Int, private val storeKey: String) {

    /** Key of the application for the store. */
    fun getStoreKey(): String = storeKey

    /**
     * Builder of the configuration.
     */
    class ConfigBuilder {

        private var mode = 0
        private var storeKey = ""

        fun setMode(mode: Int): ConfigBuilder {
            this.mode = mode
            return this
        }

        fun setStoreKey(storeKey: String): ConfigBuilder {
            this.storeKey = storeKey
            return this
        }

        fun build(): AppConfig = AppConfig(mode, storeKey)
    }

    /**
     * Calls from the base application into the application of the project.
     */
    interface Hooks {

        /** Create configuration of the application. */
        fun createConfiguration(): AppConfig

        /** Called once, when the application is created. */
        fun onAppStart()

        /** `true` when the process is ready to work. */
        fun isProcessReady(): Boolean

        /** Called when an activity of the application stops. */
        fun onActivityStopped(activity: ActivityBase)

        /** Called when the system asks to release memory. */
        fun onTrimMemory(level: Any)

        /** Key of the application for the store. */
        fun getStoreKey(): String

        /** Root folder of the application or `null`. */
        fun getRootDir(): File?

        /** Folder for cached data or `null`. */
        fun getCacheDirectory(): File?

        /** Helper for checking of permissions. */
        fun getPermissionHelper(): PermissionHelper

        /** Load bitmap for given key. */
        fun loadBitmap(key: String): Bitmap?

        /** Create handler of the activities' lifecycle. */
        fun createLifecycleHandler(): LifecycleHandler
    }
}
