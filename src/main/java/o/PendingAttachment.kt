package o

import androidx.lifecycle.ViewModel

/**
 * Attachment being made (a photo or video by the camera, a recording): the temporary [file] the
 * recorder writes and the [name] it is stored under. Kept over the activity's re-creation.
 */
class PendingAttachment : ViewModel() {
    private var file: String = ""
    private var name: String = ""

    fun file(): String = file
    fun name(): String = name
    fun setFile(path: String) { file = path }
    fun setName(path: String) { name = path }
}
