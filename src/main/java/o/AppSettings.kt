package o

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import common.AppHolder
import org.json.JSONArray

/**
 * Settings of the application, stored as key/value pairs in the application's
 * SharedPreferences. A value is read back in the type of the default given to the read; a key
 * never written gives that default.
 */
object AppSettings {

    /** Shared instance (for callers that reach the settings through an instance). */
    @JvmField
    val instance: AppSettings = this

    /** Shared instance, for callers that reach the storage of settings through a field. */
    @JvmField
    val STORAGE: AppSettings = this

    /** SharedPreferences the values are stored in. */
    @JvmStatic
    val sharedPreferences: SharedPreferences
        get() = AppHolder.application.getSharedPreferences(
            AppHolder.application.packageName + "_preferences", Context.MODE_PRIVATE)

    /** Settings themselves, for callers that reach the settings through a field. */
    @JvmField
    val prefs: AppSettings = this

    @JvmField
    val settings: AppSettings = this

    @JvmField
    val values: AppSettings = this

    // FOLDERS OF DATA THAT THE FILE MANAGER'S PAGE 10 MAY MOVE (the id of each is its picker request)

    val dirFavorites by lazy { PrefSetDirectory("KEY_S_DEFAULT_FOLDER_FAVORITES", 12151) }
    val dirTracks by lazy { PrefSetDirectory("KEY_S_DEFAULT_FOLDER_TRACKS", 12152) }
    val dirRoutes by lazy { PrefSetDirectory("KEY_S_DEFAULT_FOLDER_ROUTES", 12153) }
    val dirWaypoints by lazy { PrefSetDirectory("KEY_S_DEFAULT_FOLDER_WAYPOINTS", 12154) }
    val dirImgWaypoints by lazy { PrefSetDirectory("KEY_S_DEFAULT_FOLDER_IMG_WAYPOINTS", 12155) }
    val dirImgTracks by lazy { PrefSetDirectory("KEY_S_DEFAULT_FOLDER_IMG_TRACKS", 12156) }
    val dirImgTrackRec by lazy { PrefSetDirectory("KEY_S_DEFAULT_FOLDER_IMG_TRACK_REC", 12157) }
    val dirTracksTemp by lazy { PrefSetDirectory("KEY_S_DEFAULT_FOLDER_TRACKS_TEMP", 12158) }

    @JvmField
    val STORE: AppSettings = this
    val ACCOUNT: AppSettings = this

    fun getInstance(): AppSettings = this

    /** The settings themselves (same as [prefs]). */
    fun prefs(): AppSettings = this

    fun get(): AppSettings = this

    fun current(): AppSettings = this

    /** The application's settings (same as [current]), as the settings read at start name them. */
    fun defaultPrefs(): AppSettings = this

    /** Same as [current], for callers that read it as a property. */
    val current: AppSettings
        get() = this

    /** Tab a screen with tabs opens first while none is stored: the first. */
    fun defaultTab(): Int = 0

    /** Service that finds addresses: 0 the device's geocoder (then GraphHopper), 2 Bing, 3 GraphHopper, 4 Google, 5 Mapbox. */
    val geocodingSource: Int
        get() = getInt("KEY_I_GEOCODING_SOURCE", 0)

    /** Settings of the online address search: its engine is the [geocodingSource]. */
    val addressSettings: AddressSettings
        get() = AddressSettings

    /** See [addressSettings]. */
    object AddressSettings {
        val engine: Int
            get() = geocodingSource

        fun setEngine(id: String) = put("KEY_I_GEOCODING_SOURCE", id.toInt())
    }

    fun settings(): AppSettings = this

    fun preferences(): AppSettings = this

    fun getPreferences(): AppSettings = this

    fun instance(): AppSettings = this

    /** The notice that getting the location is disabled may be shown. */
    fun hasLocationPermissionPrompt(): ClassScanner.Flag =
        ClassScanner.Flag("KEY_B_LOCATION_PERMISSION_PROMPT", true)

    /** The file manager is to offer the merge of the app's data (page 21 clears it when shown). */
    fun fileManagerFlag(): PrefValue<Boolean> = BooleanPrefValue("KEY_B_FILE_MANAGER_OFFER_MERGE", false)

    /** Release build of the certified API; off in this app. */
    fun certApiRelease(): PrefValue<Boolean> = BooleanPrefValue("KEY_B_CERT_API_RELEASE", false)

    /** The app runs as an input method; off in this app. */
    fun isIme(): PrefValue<Boolean> = BooleanPrefValue("KEY_B_IS_IME", false)

    fun data(): AppSettings = this

    fun storage(): AppSettings = this

    /** Settings for a row of changes (they are stored at once). */
    fun edit(): AppSettings = this

    // READ

    /** True if a value is stored under [key]. */
    fun hasKey(key: String): Boolean = sharedPreferences.contains(key)

    fun contains(key: String): Boolean = hasKey(key)

    /**
     * Value stored under [key] in the type of [defValue], or [defValue] if nothing is stored.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String, defValue: T): T {
        val stored = sharedPreferences.all[key] ?: return defValue
        return when (defValue) {
            is Boolean -> (stored as? Boolean ?: stored.toString().toBoolean()) as T
            is Int -> ((stored as? Number)?.toInt() ?: stored.toString().toInt()) as T
            is Long -> ((stored as? Number)?.toLong() ?: stored.toString().toLong()) as T
            is Float -> ((stored as? Number)?.toFloat() ?: stored.toString().toFloat()) as T
            is Double -> ((stored as? Number)?.toDouble() ?: stored.toString().toDouble()) as T
            is String -> stored.toString() as T
            else -> stored as T
        }
    }

    fun <T> getValue(key: String, defValue: T): T = get(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = get(key, defValue)

    fun getInt(key: String, defValue: Int): Int = get(key, defValue)

    fun getI(key: String, defValue: Int): Int = get(key, defValue)

    fun getLong(key: String, defValue: Long): Long = get(key, defValue)

    fun getFloat(key: String, defValue: Float): Float = get(key, defValue)

    fun getDouble(key: String, defValue: Double): Double = get(key, defValue)

    fun getString(key: String, defValue: String): String = get(key, defValue)

    fun getS(key: String, defValue: String): String = get(key, defValue)

    fun <T> load(key: String, defValue: T): T = get(key, defValue)

    /** Number stored under [key], [defValue] if nothing is stored. */
    fun getNumber(key: String, defValue: Number): Number =
        sharedPreferences.all[key] as? Number ?: defValue

    /** Text stored under [key], null if nothing is stored. */
    fun getString(key: String): String? = sharedPreferences.all[key]?.toString()

    /** List of texts stored under [key] by [putStringList], empty if nothing is stored. */
    fun getStringList(key: String): List<String> {
        val stored = getString(key) ?: return emptyList()
        val array = JSONArray(stored)
        return List(array.length()) { array.getString(it) }
    }

    /** Bytes stored under [key] by [putBytes], empty if nothing is stored. */
    fun getBytes(key: String): ByteArray {
        val stored = getString(key) ?: return ByteArray(0)
        return Base64.decode(stored, Base64.NO_WRAP)
    }

    // WRITE

    /** Store [value] under [key]; a null value removes the key. */
    fun put(key: String, value: Any?) {
        val editor = sharedPreferences.edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is ByteArray -> editor.putString(key, Base64.encodeToString(value, Base64.NO_WRAP))
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    operator fun set(key: String, value: Any?) = put(key, value)

    fun putValue(key: String, value: Any?) = put(key, value)

    fun save(key: String, value: Any?) = put(key, value)

    /** Write the values stored so far to the disk now (waits until they are written). */
    @JvmStatic
    fun save() {
        sharedPreferences.edit().commit()
    }

    /** Same as [save]. */
    fun commit() = save()

    fun putNumber(key: String, value: Number) = put(key, value)

    fun setValue(key: String, value: Any?) = put(key, value)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    fun setBoolean(key: String, value: Boolean) = put(key, value)

    fun putInt(key: String, value: Int) = put(key, value)

    fun putLong(key: String, value: Long) = put(key, value)

    fun setLong(key: String, value: Long) = put(key, value)

    fun putString(key: String, value: String?) = put(key, value)

    fun setString(key: String, value: String?) = put(key, value)

    fun putBytes(key: String, value: ByteArray) = put(key, value)

    /** Store the list of texts [value] under [key]. */
    fun putStringList(key: String, value: List<String>) = put(key, JSONArray(value).toString())

    fun setStringList(key: String, value: List<String>) = putStringList(key, value)

    /** Remove the value stored under [key]. */
    fun remove(key: String) {
        sharedPreferences.edit().remove(key).apply()
    }

    // RESOURCES

    /**
     * True on a compact (phone-sized) screen, with the smallest width under 600dp; a larger
     * screen is a tablet one.
     */
    @JvmStatic
    fun isCompact(): Boolean =
        AppHolder.application.resources.configuration.smallestScreenWidthDp < 600

    /** Text of the string resource [resId] (the keys of many settings are held there). */
    @JvmStatic
    fun getString(resId: Int): String = ResourceUtils.getString(resId)

    /** Value of the boolean resource [resId] (the defaults of many settings are held there). */
    @JvmStatic
    fun getBoolean(resId: Int): Boolean = ResourceUtils.getBoolean(resId)

    /** Value of the boolean resource [resId] (as [getBoolean]). */
    @JvmStatic
    fun getBool(resId: Int): Boolean = getBoolean(resId)

    /** Value of the integer resource [resId]. */
    @JvmStatic
    fun getInt(resId: Int): Int = ResourceUtils.getInteger(resId)

    /** True if the boolean resource [resId] is set. */
    @JvmStatic
    fun isEnabled(resId: Int): Boolean = ResourceUtils.getBoolean(resId)

    /** How a check reads the store profile: FRESH from the store now, CACHED as last read. */
    enum class LoadMode { FRESH, CACHED }

    /** Settings themselves, for callers that store values through it. */
    fun store(): AppSettings = this

    /** Settings of logging: detailed logs are written by debuggable builds. */
    object logging {
        val enabled: Boolean
            get() = AppHolder.application.applicationInfo.flags and
                    android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    fun getStore(): AppSettings = this

    fun getDefault(): AppSettings = this

    val defaultStore: AppSettings
        get() = this

    fun defaultStore(): AppSettings = this

    /** The settings, for callers that read the signed-in user's store profile through a field. */
    @JvmField
    val userProfiles: AppSettings = this

    /**
     * Store profile (LoCoins, bought items, the user's key) of the signed-in user as the store
     * last sent it; null until it is loaded.
     */
    @Volatile
    var userProfile: UserProfileStore? = null

    /** The store user signed in (the profile read from the store), null if none. */
    fun getLoggedUser(): UserProfileStore? = userProfile

    /** The altitude offset applies to the locations of Bluetooth GPS receivers too. */
    val correctionAlsoBtGps by lazy { BooleanSetting("KEY_B_ALT_CORRECTION_ALSO_BT_GPS", false) }

    /** The "keep screen on" setting, applied to the application's windows (setHighlight2). */
    val windowController: com.dradenia.locus.settings.dialogs.PrefAlwaysScreenOn get() = PrefsRegistry.activity()

    /** The settings, as the settings of single screens read them. */
    fun getCustomPrefs(): AppSettings = this

    /** Same as [get]. */
    fun <T> read(key: String, defValue: T): T = get(key, defValue)

    /** Same as [put]. */
    fun write(key: String, value: Any?) = put(key, value)

    /** Same as [put]. */
    fun store(key: String, value: Any?) = put(key, value)

    /** The GPS and compass screen shows only the page it is opened on. */
    @JvmField
    var restoreTab: Boolean = false

    /** The compass shows the heading of the sensors as they give it, not the filtered one. */
    @JvmField
    var useRawAzimuth: Boolean = false

    /** A boolean value of the settings under [key]. */
    class BoolValue(private val key: String, private val defValue: Boolean) {
        fun get(): Boolean = getBoolean(key, defValue)
        fun set(value: Boolean) = put(key, value)
    }

    /** An int value of the settings under [key]. */
    class IntValue(private val key: String, private val defValue: Int) {
        fun resolveValue(): Int? = getInt(key, defValue)
    }

    /** Index a new layer scheme starts with as its saved index (GUESS of the key). */
    fun defaultIndexSetting() = IntValue("KEY_I_DEFAULT_INDEX", 0)

    /** Folders of the data manager shown (GUESS of the key). */
    fun primaryFolderSetting() = BoolValue("KEY_B_DATA_FOLDERS_PRIMARY_SHOWN", true)

    /** Groups of folders of the data manager shown (GUESS of the key). */
    fun secondaryFolderSetting() = BoolValue("KEY_B_DATA_FOLDERS_SECONDARY_SHOWN", true)
}
