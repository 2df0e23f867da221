package o

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.Logger4
import java.io.File

/**
 * Shows attachments in the system's viewer.
 */
object AttachmentViewer {

    /**
     * Show the attachment at [index] of [attachments] ([title] names what they belong to).
     */
    fun show(activity: Activity?, attachments: List<*>, title: String?, index: Int) {
        val attachment = attachments.getOrNull(index) as? Attachment2
        if (activity == null || attachment == null) {
            Logger4.d("AttachmentViewer", "show($activity, $title, $index), nothing to show")
            return
        }
        val src = attachment.getImageSource()
        val uri = if (src.contains("://")) Uri.parse(src) else Uri.fromFile(File(src))
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
            .putExtra(Intent.EXTRA_TITLE, title)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger4.d("AttachmentViewer", "show(), no viewer for $src")
        }
    }
}
