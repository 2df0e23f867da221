package o

import android.app.Activity
import android.content.Intent

/** Picking files for the app. */
object FilePicker {

    /** Lets the user pick a file from [activity]; its answer comes with [requestCode]. */
    fun pickFile(activity: Activity?, requestCode: Int) {
        activity ?: return
        activity.startActivityForResult(
            Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE),
            requestCode)
    }

    /**
     * What a file picker returned: the picked files as [DownloadEntry]s, taken from the result's
     * clip data (several files) or its data uri (one file). Valid only for an OK result that
     * holds at least one file.
     */
    class Result(resultCode: Int, data: Intent?) {

        private val entries: Array<DownloadEntry>

        init {
            val list = ArrayList<DownloadEntry>()
            if (resultCode == Activity.RESULT_OK && data != null) {
                val clip = data.clipData
                if (clip != null) {
                    for (i in 0 until clip.itemCount) {
                        clip.getItemAt(i).uri?.let { list.add(DownloadEntry(it.toString())) }
                    }
                }
                if (list.isEmpty()) {
                    data.data?.let { list.add(DownloadEntry(it.toString())) }
                }
            }
            entries = list.toTypedArray()
        }

        fun isValid(): Boolean = entries.isNotEmpty()

        fun getEntries(): Array<DownloadEntry> = entries

        override fun toString(): String = "FilePicker.Result(${entries.joinToString()})"
    }
}
