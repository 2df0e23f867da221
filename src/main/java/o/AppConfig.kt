package o

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser
import java.io.IOException

/**
 * Configuration values of the application: defaults from an XML resource, replaced by fetched
 * values once they are activated. No remote configuration service is reachable from this build,
 * so a fetch fails and the defaults stay in use.
 */
class AppConfig private constructor() {

    // values in use
    private val active = LinkedHashMap<String, String>()

    // default values
    private val defaults = LinkedHashMap<String, String>()

    // fetched values waiting for activation
    private var fetched: Map<String, String>? = null

    /** Settings of the fetching. */
    var settings: ConfigSettings = ConfigSettings.Builder().build()
        private set

    fun setConfigSettings(settings: ConfigSettings) {
        this.settings = settings
    }

    /**
     * Set default values from the XML resource (a defaultsMap of entries with key and value).
     */
    @Synchronized
    fun setDefaultConfig(xmlRes: Int) {
        defaults.clear()
        val parser = AppContext.context.resources.getXml(xmlRes)
        var key: String? = null
        var tag: String? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> when (tag) {
                    "key" -> key = parser.text
                    "value" -> key?.let { defaults[it] = parser.text }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry") {
                        key = null
                    }
                    tag = null
                }
            }
            event = parser.next()
        }
        parser.close()
    }

    /**
     * Activate fetched values, if any.
     * @return task with `true` if fetched values were activated
     */
    @Synchronized
    fun activate(): Task<Boolean> {
        val values = fetched ?: return Tasks.forResult(false)
        active.clear()
        active.putAll(values)
        fetched = null
        return Tasks.forResult(true)
    }

    /**
     * Fetch values from the remote service and activate them.
     */
    fun fetchAndActivate(): Task<Boolean> {
        return Tasks.forException(IOException("remote configuration service not available"))
    }

    /**
     * All values in use, defaults included.
     */
    @Synchronized
    fun getEntry(): Map<String, String> = LinkedHashMap(defaults).apply { putAll(active) }

    /**
     * Value of the entry with given key, empty if no such entry exists.
     */
    @Synchronized
    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    companion object {

        private val config by lazy { AppConfig() }

        @JvmStatic
        fun getInstance(): AppConfig = config
    }
}
