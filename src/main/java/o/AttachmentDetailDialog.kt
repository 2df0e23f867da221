package o

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import com.dradenia.locus.core.R
import java.io.File
import org.greenrobot.eventbus.EventBus

/**
 * This dialog is used for handling single attachment item. User is able
 * to see detail on single attachment item and handle it (perform some
 * operations on it).
 */
class AttachmentDetailDialog : BaseDialogFragment() {

    private lateinit var baseLayout : BaseLayout
    private lateinit var mediaItem: AttachmentMediaItem
    private lateinit var descEditText: EditText
    private lateinit var editButton: ImageButton
    private lateinit var topHeader: HeaderView

    override fun onCreateView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // get base layout for showing
        baseLayout = inflater.inflate(R.layout.dialog_attachments_detail, null, false) as BaseLayout

        // initialize MediaItem
        mediaItem = AttachmentMediaItem().apply {
            // Saved state is read before the arguments because it holds edits made since the
            // dialog opened, while the arguments keep the item as first passed in.
            read(savedInstanceState?.getByteArray("attachment")
                    ?: arguments?.getByteArray("attachment")
                    ?: throw IllegalArgumentException("MediaItem attachment not included in the bundle,"))
        }

        // get all layout elements
        descEditText = baseLayout.findViewById(R.id.edit_text_desc)
        // The description starts read-only and is only unlocked through the edit button.
        descEditText.isEnabled = false

        editButton = baseLayout.findViewById(R.id.image_button_edit_desc)
        editButton.setImageDrawable(DrawableBuilder.fromResource(R.drawable.ic_edit).build())
        editButton.setOnClickListener { onEditClick(it) }

        topHeader = baseLayout.findViewById(R.id.top_header)

        // initialize fragment basics
        setupHeader()

        // return main base
        return baseLayout
    }

    /**
     * Editing click.
     */
    private fun onEditClick(view: View) {
        // The same button opens editing and confirms it; the icon shows which action the next
        // click takes.
        if (descEditText.isEnabled) {
            // get new value
            val newDesc = EditTextHelper.getText(descEditText, false)?.trim() ?: ""

            // check if value has changed
            if (mediaItem.attachment.description != newDesc) {
                // The update event is posted only when the trimmed text differs from the stored
                // description.
                mediaItem.attachment.description = newDesc
                EventBus.getDefault().post(AttachmentEvent.Update(mediaItem.attachment))
            }

            // set unclickable context
            resetEditState()
        } else {
            // enable editing mode
            descEditText.isEnabled = true
            editButton.setImageDrawable(DrawableBuilder.fromResource(R.drawable.ic_ok).build())
            // While editing, the dialog cannot be cancelled, so back is routed to onBackPressed to
            // discard the edit.
            dialog?.setCancelable(false)

            // show keyboard
            KeyboardHelper.show(descEditText)
        }
    }

    /**
     * Set initial state.
     */
    private fun resetEditState() {
        descEditText.isEnabled = false
        editButton.setImageDrawable(DrawableBuilder.fromResource(R.drawable.ic_edit).build())
        dialog?.setCancelable(true)
        KeyboardHelper.hide(descEditText)

        // set correct values
        descEditText.setText(mediaItem.attachment.description)
    }

    /**
     * Consumes back press while the description is being edited.
     */
    override fun onBackPressed(): Boolean {
        // Back during editing only leaves edit mode and keeps the dialog open.
        return if (descEditText.isEnabled) {
            resetEditState()
            true
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The current item is saved, so a confirmed description survives recreation.
        outState.putByteArray("attachment", mediaItem.getAsBytes())
    }

    /**
     * Perform basic header initialization.
     */
    private fun setupHeader() {
        // set primary text
        topHeader.setTextPrim(createHeaderTitle())

        // add secondary text if needed
        if (!mediaItem.exists) {
            topHeader.textSec = FileUtils2.getFileName(mediaItem.attachment.url)
        }

        // add basic icon
        topHeader.displayMode = 2
        val icon = MediaIconProvider.getIcon(mediaItem.attachment.url)
        // A missing file keeps its type icon but gets a "!" badge.
        topHeader.icon = if (!mediaItem.exists) {
            IconBadge("!").applyTo(icon)
        } else icon

        // add delete action
        topHeader.setMenuItem(R.drawable.ic_delete) { showDeleteDialog() }
        topHeader.isMenuItemEnabled = true

        // add detail text
        descEditText.setText(mediaItem.attachment.description)
    }

    /**
     * @return prepared primary header text.
     */
    private fun createHeaderTitle(): CharSequence {
        // The title falls back to the file name when blank. A missing file shows an alert-coloured
        // notice instead, and its name moves to the secondary text.
        return if (mediaItem.exists) {
            if (!mediaItem.attachment.title.isBlank()) {
                mediaItem.attachment.title
            } else {
                FileUtils2.getFileName(mediaItem.attachment.url)
            }
        } else {
            val builder = SpannableStringBuilder()
            builder.appendStyled(ResourceUtils.getString(R.string.file_missing),
                    color = AppColor.ALERT.resolve())
            builder
        }
    }

    /**
     * Show dialog for removing the attachment.
     */
    private fun showDeleteDialog() {
        // prepare additional box is needed
        val baseLayout = ViewHelper.createCheckBoxLayout(requireActivity())
        val deleteFileBox = baseLayout.findViewById<CheckBox>(R.id.check_box).apply { setText(R.string.delete_also_file) }
        // The delete-file box is only shown when a file exists at the URL taken as a path. Its
        // state is still read on confirm.
        val additionalBox = baseLayout.takeIf { FileUtils2.exists(File(mediaItem.attachment.url)) }

        // create and show delete dialog
        ConfirmDialog(requireContext(), ConfirmDialog.Type.REMOVE).setTitle(createHeaderTitle())
                .setView(additionalBox).
                setOnConfirm { _, _, _ ->
                    EventBus.getDefault().post(AttachmentEvent.Delete(
                            mediaItem.attachment.url,
                            deleteFileBox.isChecked))
                    dismiss()
                    true
                }.show()
    }

    companion object {

        const val MAX_ITEMS = 8

        fun newInstance(activity: BaseActivity, item: AttachmentMediaItem) {
            val dialog = AttachmentDetailDialog()
            val state = Bundle()
            // Uses the same key that onCreateView reads from the arguments.
            state.putByteArray("attachment", item.getAsBytes())
            dialog.arguments = state
            DialogUtils.showDialog(dialog, activity, "DIALOG_TAG_ATTACHMENTS_DETAIL")
        }
    }

}
