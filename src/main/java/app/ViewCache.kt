package app

import android.view.View

/**
 * Views kept for reuse by their key.
 */
object ViewCache {

    private val views = HashMap<String, View>()

    @JvmStatic
    @Synchronized
    fun get(key: String): View? = views[key]

    @JvmStatic
    @Synchronized
    fun put(key: String, view: View) {
        views[key] = view
    }

    @JvmStatic
    @Synchronized
    fun clear() {
        views.clear()
    }
}
