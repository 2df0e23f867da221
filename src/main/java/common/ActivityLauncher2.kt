package common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * Starts the system's file picker set up by an [IntentBuilder] and reads the files it returned.
 */
object ActivityLauncher2 {

    /** Source of a start from the app's own screens (no outside caller). */
    fun defaultSource(): String = "app"

    /** Result of the file browser: [entries] picked in the storage [source], titled [title]. */
    fun createIntent(source: Int, title: String?, entries: Array<StorageEntry>): Intent =
        com.dradenia.locus.gui.activities.fileBrowser.FileBrowser.createPickResult(source, title ?: "",
            entries.map { DataEntry(it.absolutePath, it.name, it.isDirectory) }.toTypedArray())

    /**
     * Start the picker of [builder] from [activity]; its result comes back to the activity under
     * the builder's request code.
     */
    fun start(activity: Activity?, builder: IntentBuilder) {
        if (activity == null) {
            return
        }
        activity.startActivityForResult(builder.build(), builder.requestCode)
    }

    /**
     * What a picker returned: the picked [files] (a file uri's path), from the result's clip data
     * (several files) or its data uri (one file). OK only for an OK result with a file.
     */
    class Result(resultCode: Int, data: Intent?) {

        /** Picked files. */
        val files: List<File>

        init {
            val uris = ArrayList<Uri>()
            if (resultCode == Activity.RESULT_OK && data != null) {
                val clip = data.clipData
                if (clip != null) {
                    for (i in 0 until clip.itemCount) {
                        clip.getItemAt(i).uri?.let { uris.add(it) }
                    }
                }
                if (uris.isEmpty()) {
                    data.data?.let { uris.add(it) }
                }
            }
            files = uris.mapNotNull { it.path }.map { File(it) }
        }

        /** True if at least one file was picked. */
        val isOk: Boolean
            get() = files.isNotEmpty()
    }
}

/**
 * Intent of the system's file picker: the files of the extensions [setTypes] (one or [setMulti]
 * several), started in [setFile]'s folder where the picker allows it.
 */
class IntentBuilder(val requestCode: Int, val source: String) {

    private var multi = false
    private var types: Array<String> = emptyArray()
    private var tag: String = ""
    private var file: File? = null

    fun setMulti(multi: Boolean) {
        this.multi = multi
    }

    fun setTypes(types: Array<String>) {
        this.types = types
    }

    /** Key under which the picker remembers its last folder. */
    fun setTag(tag: String) {
        this.tag = tag
    }

    fun setFile(file: File) {
        this.file = file
    }

    /** The picker's intent. */
    fun build(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        val mimes = types.mapNotNull {
            android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.trimStart('.'))
        }
        if (mimes.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes.toTypedArray())
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi)
        file?.let { intent.putExtra("android.provider.extra.INITIAL_URI", Uri.fromFile(it)) }
        return intent
    }
}
