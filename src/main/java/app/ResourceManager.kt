package app

import android.content.Context
import android.content.res.Resources

/**
 * Resources of the application, taken from the context on [init].
 */
object ResourceManager {

    private var resources: Resources? = null

    /**
     * Take the resources of the given context.
     */
    fun init(context: Context) {
        resources = context.applicationContext.resources
    }

    /**
     * Resources of the application.
     */
    fun getResources(): Resources = resources ?: throw IllegalStateException("ResourceManager not initialized")
}
