package o

import android.app.Activity
import android.content.Intent

/**
 * Results of other apps started to make a file (e.g. a drawing or a scan): the files they give
 * back, as the result's data uri or its clip data.
 */
object ExternalApps {

    /** One file an app gave back. */
    class Output(private val uri: String) {
        fun uri(): String = uri
    }

    class Result(private val resultCode: Int, private val data: Intent?) {

        /** Files given back; none when the app was cancelled. */
        fun outputs(): List<Output> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                return emptyList()
            }
            val clip = data.clipData
            if (clip != null) {
                return (0 until clip.itemCount).mapNotNull { clip.getItemAt(it).uri }.map { Output(it.toString()) }
            }
            return listOfNotNull(data.data).map { Output(it.toString()) }
        }
    }
}
