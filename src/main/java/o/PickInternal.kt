package o

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import app.DocumentPicker
import java.io.File

/** Request for the file picker: the request [code], the action ids it serves and its options. */
class ActionBuilder(val code: Int, val actions: IntArray) {
    var multiSelect = true
        private set
    var dirsAllowed = true
        private set
    var tag: String? = null
        private set

    fun setMultiSelect(value: Boolean) { multiSelect = value }
    fun setDirsAllowed(value: Boolean) { dirsAllowed = value }
    fun setTag(value: String) { tag = value }
}

/**
 * Picks files through the system's document picker; the answer comes as an activity result and is
 * read by [Result], the picked documents copied into the app's temporary folder.
 */
object PickInternal {

    private fun intent(builder: ActionBuilder): Intent =
        Intent(Intent.ACTION_OPEN_DOCUMENT)
            .setType("*/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, builder.multiSelect)

    fun pickFiles(fragment: Fragment, builder: ActionBuilder) {
        fragment.startActivityForResult(intent(builder), builder.code)
    }

    fun pickFiles(activity: Activity, builder: ActionBuilder) {
        activity.startActivityForResult(intent(builder), builder.code)
    }

    /** One picked file. */
    class Picked(private val file: File) {
        fun path(): String = file.absolutePath
        fun name(): String = file.name
    }

    /** Answer of the picker. */
    class Result(private val resultCode: Int, private val data: Intent?) {
        fun isOk(): Boolean = resultCode == Activity.RESULT_OK && data != null

        fun files(): List<Picked> {
            val intent = data ?: return emptyList()
            return DocumentPicker.getSelectedResultAsFiles(intent, AppDirs.getDirCache(AppDirs.CacheDir.TEMP_V2)).map { Picked(it) }
        }
    }
}
