/*
 * Packs picked entries into an Intent and reads them back. createIntent stores a source, a title
 * and each entry's key as extras, and sets the first entry's path as the intent data. PickResult
 * unpacks those extras from an OK result, parsing each key back into an entry. The launch
 * overloads hand a request or a fragment to the target.
 */
package app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import java.io.File

object PickerConfig {
    val firstIds = intArrayOf(0, 11, 1, 2, 3, 10)
    val secondIds = intArrayOf(0, 1, 2, 3, 10)
    val thirdIds = intArrayOf(0, 11, 1, 2, 3)
    val fourthIds = intArrayOf(0, 1, 2, 3)
    val fifthIds = intArrayOf(1, 2, 3)
    const val LIMIT: Int = 8

    fun launch(request: PickRequest, target: PickTarget) {
        target.launch(request)
    }

    fun launch(fragment: Fragment, target: PickTarget) {
        target.launch(fragment)
    }

    /**
     * A null title is stored as empty. With no entries, neither the data URI nor entriesData is
     * set.
     */
    fun createIntent(source: Int, title: String?, entries: Array<PickOutput>): Intent {
        val intent = Intent()
        intent.putExtra("itemsSource", source)
        intent.putExtra("itemsTitle", title ?: "")
        val length: Int = entries.size
        if (length != 0) {
            // Only the first entry's path becomes the intent data.
            intent.setData(Uri.fromFile(File(entries[0].path())))
            val entriesData = Array(entries.size) { "" }
            for (i in 0..<length) {
                entriesData[i] = entries[i].key()
            }
            intent.putExtra("entriesData", entriesData)
        }
        return intent
    }

    class PickResult(resultCode: Int, data: Intent?) {
        /**
         * Stays -1 when the result is not OK or has no data, which makes isValid false.
         */
        private var source: Int = -1

        var title: String = ""
            private set

        var entries: Array<PickOutput> = emptyArray()
            private set

        init {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing source extra reads as 0, which still passes the isValid check.
                this.source = data.getIntExtra("itemsSource", 0)
                this.title = data.getStringExtra("itemsTitle") ?: ""
                val entries = ArrayList<PickOutput>()
                val entriesData = data.getStringArrayExtra("entriesData")
                if (entriesData != null) {
                    for (entryData in entriesData) {
                        // Keys that parse to null are dropped, so entries can be shorter than the
                        // array that was sent.
                        val item = PickOutput.parse(entryData)
                        if (item != null) {
                            entries.add(item)
                        }
                    }
                }

                this.entries = entries.toTypedArray()
            }
        }

        /**
         * True only for an OK result with data and at least one parsed entry.
         */
        val isValid: Boolean
            /**
             * Decides if this is valid result or not.
             * @return `true` if data is valid
             */
            get() = source >= 0 && !(entries.isEmpty())

        override fun toString(): String {
            return "" +
                    "PickResult[source: $source" +
                    ", title: $title" +
                    ", entries: ${java.util.Arrays.toString(entries)}]"
        }
    }
}
