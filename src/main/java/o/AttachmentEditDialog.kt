package o

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import org.greenrobot.eventbus.EventBus
import com.dradenia.locus.core.R

/**
 * Edits one attachment of the attachments panel: its description is changed, or the attachment is
 * removed. The answer goes to the panel on the event bus.
 */
object AttachmentEditDialog {

    fun show(activity: Activity, item: AttachmentMediaItem) {
        val attachment = item.attachment()
        val input = EditText(activity).apply {
            setText(attachment.description ?: "")
            hint = attachment.fileName
        }
        AlertDialog.Builder(activity)
            .setTitle(attachment.fileName)
            .setView(input)
            .setPositiveButton(R.string.ok) { _, _ ->
                val updated = (attachment.getCopy() as? Attachment2 ?: attachment).apply { setTitle(input.text.toString()) }
                EventBus.getDefault().post(PanelAttachments.AttachmentsOnUpdateEvent(updated))
            }
            .setNeutralButton(R.string.delete) { _, _ ->
                EventBus.getDefault().post(PanelAttachments.AttachmentsOnDeleteEvent(attachment.url, true))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
