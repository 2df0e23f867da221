package o

import com.dradenia.locus.features.mapDownload.MapDownloadCreatingDialog

/**
 * Screen that shows the downloads of maps: the progress dialog of the running download
 * ([MapDownloadCreatingDialog]).
 */
object MapDownloadScreen {

    /**
     * Open the screen over [activity].
     */
    @JvmStatic
    fun open(activity: ActivityBase) {
        MapDownloadCreatingDialog.show(activity)
    }
}
