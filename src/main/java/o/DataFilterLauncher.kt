package o

import android.app.Activity
import android.content.Intent

/** Kind of items a search of the data manager runs over. */
enum class FolderType {
    POINTS,
    TRACKS
}

/**
 * Opens the search screen ([SearchActivity]) over the points or tracks of the data manager,
 * optionally within one folder.
 */
object DataFilterLauncher {

    /** What to search: the kind of items ([setType]) and the folder ([folderId]), both optional. */
    class Options {
        var type: FolderType? = null
            private set

        /** ID of the folder to search in, null for all folders. */
        @JvmField
        var folderId: String? = null

        fun setType(type: FolderType) {
            this.type = type
        }
    }

    /** Starts the search screen from [activity] with [options]. */
    @JvmStatic
    fun launch(activity: Activity, options: Options) {
        val typeId = when (options.type) {
            FolderType.POINTS -> SearchActivity.TYPE_LOCAL_POINTS
            FolderType.TRACKS -> SearchActivity.TYPE_LOCAL_TRACKS
            null -> -1
        }
        activity.startActivity(Intent(activity, SearchActivity::class.java)
            .putExtra("type", typeId)
            .putExtra("extraMeta", options.folderId)
            .putExtra("calledFromMainActivity", activity is MainActivityHost))
    }
}
