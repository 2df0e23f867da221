package o

/**
 * Folders of the application relative to its root folder, by the key of their setting.
 */
object FolderPaths {

    /**
     * Default relative paths of the folders, by the key of their setting.
     */
    private val defaults = mapOf(
            "KEY_S_DEFAULT_FOLDER_BACKUP" to "backup/",
            "KEY_S_DEFAULT_FOLDER_SRTM" to "data/srtm/",
            "KEY_S_DEFAULT_FOLDER_EXPORT_2" to "export/",
            "KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2" to "mapItems/",
            "KEY_S_DEFAULT_FOLDER_MAPS_ONLINE_2" to "mapsOnline/",
            "KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2" to "maps/",
            "KEY_S_DEFAULT_FOLDER_MAPS_VECTOR" to "mapsVector/",
            "KEY_S_DEFAULT_FOLDER_IMPORT" to "import/",
            "KEY_S_DEFAULT_FOLDER_FAVORITES" to "data/favorites/",
            "KEY_S_DEFAULT_FOLDER_TRACKS" to "data/tracks/",
            "KEY_S_DEFAULT_FOLDER_ROUTES" to "data/routes/",
            "KEY_S_DEFAULT_FOLDER_WAYPOINTS" to "data/waypoints/",
            "KEY_S_DEFAULT_FOLDER_IMG_WAYPOINTS" to "data/media/photo/",
            "KEY_S_DEFAULT_FOLDER_IMG_TRACKS" to "data/media/tracks/",
            "KEY_S_DEFAULT_FOLDER_IMG_TRACK_REC" to "data/media/trackRecording/",
            "KEY_S_DEFAULT_FOLDER_TRACKS_TEMP" to "data/tracksTemp/")

    /** Titles of the folders that the file manager's page 10 may move, by the key of their setting. */
    val titles = mapOf(
            "KEY_S_DEFAULT_FOLDER_FAVORITES" to com.dradenia.locus.core.R.string.pref_folder_favorites,
            "KEY_S_DEFAULT_FOLDER_TRACKS" to com.dradenia.locus.core.R.string.pref_folder_tracks,
            "KEY_S_DEFAULT_FOLDER_ROUTES" to com.dradenia.locus.core.R.string.pref_folder_routes,
            "KEY_S_DEFAULT_FOLDER_WAYPOINTS" to com.dradenia.locus.core.R.string.pref_folder_waypoints,
            "KEY_S_DEFAULT_FOLDER_IMG_WAYPOINTS" to com.dradenia.locus.core.R.string.pref_folder_img_waypoints,
            "KEY_S_DEFAULT_FOLDER_IMG_TRACKS" to com.dradenia.locus.core.R.string.pref_folder_img_tracks,
            "KEY_S_DEFAULT_FOLDER_IMG_TRACK_REC" to com.dradenia.locus.core.R.string.pref_folder_img_track_rec,
            "KEY_S_DEFAULT_FOLDER_TRACKS_TEMP" to com.dradenia.locus.core.R.string.pref_folder_tracks_temp)

    /**
     * Default relative path of the folder set under given key, empty for an unknown key.
     */
    @JvmStatic
    fun defaultOf(key: String): String = defaults[key] ?: ""

    /** Same as [defaultOf]. */
    @JvmStatic
    fun getPath(key: String): String = defaultOf(key)

    /** Default relative paths of all the folders: the application's folders in its root folder. */
    @JvmStatic
    fun getDirectories(): Array<String> = defaults.values.toTypedArray()

    /** Same as [defaultOf]. */
    @JvmStatic
    fun getString(key: String): String = defaultOf(key)

    /**
     * Default relative path of the folder set under given key (as [defaultOf]); the folder in use is
     * its [PrefSetDirectory]'s (see [dirOf]).
     */
    @JvmStatic
    fun resolve(key: String): String = defaultOf(key)

    /**
     * The folder [pref] sets, read anew (not its cached one, so a new root is followed): the
     * absolute path stored, else its default folder in the root.
     */
    @JvmStatic
    fun dirOf(pref: PrefSetDirectory): java.io.File =
            if (pref.isDefault) java.io.File(MapPrefs.rootDir(), pref.directoryName()) else java.io.File(pref.resolveValue())
}
