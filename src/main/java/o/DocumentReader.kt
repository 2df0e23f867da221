package o

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Opens the system's camera and pickers for attachments and copies what they return into a folder.
 */
object DocumentReader {

    /** A document a content URI names: its [uri], file name or path, and mime type ("" when unknown). */
    data class Entry(val uri: Uri, val name: String, val mimeType: String)

    /** `true` while a camera or picker started here has not answered yet. */
    @Volatile
    var waiting: Boolean = false
        private set

    private fun captureIntent(action: String, activity: Activity, path: String): Intent {
        val file = File(path)
        val uri = try {
            FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        } catch (e: Exception) {
            Uri.fromFile(file)
        }
        return Intent(action)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    private fun pickIntent(mime: String, multi: Boolean): Intent =
        Intent(Intent.ACTION_GET_CONTENT)
            .setType(mime)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi)

    private fun start(activity: Activity, intent: Intent, code: Int) {
        try {
            activity.startActivityForResult(intent, code)
        } catch (e: Exception) {
            Notifier.showError(e.message ?: e.toString())
        }
    }

    private fun start(fragment: Fragment, intent: Intent, code: Int) {
        try {
            fragment.startActivityForResult(intent, code)
        } catch (e: Exception) {
            Notifier.showError(e.message ?: e.toString())
        }
    }

    fun start(activity: Activity, code: Int, path: String) =
        start(activity, captureIntent(MediaStore.ACTION_IMAGE_CAPTURE, activity, path), code)

    fun startCamera(fragment: Fragment, code: Int, path: String) =
        start(fragment, captureIntent(MediaStore.ACTION_IMAGE_CAPTURE, fragment.requireActivity(), path), code)

    fun shootVideo(activity: Activity, code: Int, path: String) =
        start(activity, captureIntent(MediaStore.ACTION_VIDEO_CAPTURE, activity, path), code)

    fun shootVideo(fragment: Fragment, code: Int, path: String) =
        start(fragment, captureIntent(MediaStore.ACTION_VIDEO_CAPTURE, fragment.requireActivity(), path), code)

    fun pickPhotos(activity: Activity, code: Int, multi: Boolean) = start(activity, pickIntent("image/*", multi), code)
    fun pickPhotos(fragment: Fragment, code: Int, multi: Boolean) = start(fragment, pickIntent("image/*", multi), code)
    fun pickVideos(activity: Activity, code: Int) = start(activity, pickIntent("video/*", true), code)
    fun pickVideos(fragment: Fragment, code: Int) = start(fragment, pickIntent("video/*", true), code)
    fun pickAudio(activity: Activity, code: Int) = start(activity, pickIntent("audio/*", true), code)
    fun pickAudio(fragment: Fragment, code: Int) = start(fragment, pickIntent("audio/*", true), code)

    /** Marks that an outside app was started and its answer is awaited. */
    fun clear() {
        waiting = true
    }

    /** Marks that the awaited answer came. */
    fun onResult() {
        waiting = false
    }

    /** Copies the files a picker returned in [intent] into [dir]; returns the copies. */
    fun getPicked(intent: Intent, dir: File): List<File> {
        val uris = mutableListOf<Uri>()
        intent.clipData?.let { clip -> for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) } }
        if (uris.isEmpty()) intent.data?.let { uris.add(it) }
        dir.mkdirs()
        val resolver = AppContext.get().contentResolver
        return uris.mapNotNull { uri ->
            val name = uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            var target = File(dir, name)
            var i = 1
            while (target.exists()) target = File(dir, "${target.nameWithoutExtension}_${i++}.${File(name).extension}")
            if (uri.scheme == "file") {
                FileUtils2.copy(File(uri.path!!), target)
            } else {
                resolver.openInputStream(uri)?.use { input -> FileUtils2.copy(input, target) } ?: return@mapNotNull null
            }
            target
        }
    }
}
