package app

import android.content.Intent
import com.dradenia.locus.gui.activities.fileBrowser.FileBrowser
import common.DataEntry

/**
 * Results of the file browser for its caller (as [FileBrowser.setPickResult] makes them).
 */
object FileResultIntents {

    fun create(source: Int, title: String?, files: Array<FileItem>): Intent =
        FileBrowser.createPickResult(source, title, files.map { DataEntry.fromFile(it.file) }.toTypedArray())
}
