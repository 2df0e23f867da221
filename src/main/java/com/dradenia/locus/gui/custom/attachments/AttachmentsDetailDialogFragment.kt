/*
 * Shows one media attachment in a bottom sheet, with a header (file name or a missing-file title,
 * icon, delete action) and a description field that switches between read-only and edit mode. The
 * attachment travels as a serialized byte array: show() puts it into the arguments,
 * onSaveInstanceState writes the current copy, and createContentView reads saved state before
 * arguments. Changes leave the dialog only as EventBus events: an update event when the
 * description changes, and a delete event carrying the path and the delete-file choice. While
 * editing, the dialog cannot be cancelled, and a back press leaves edit mode before anything else.
 */
package com.dradenia.locus.gui.custom.attachments

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.dradenia.android.library.core.gui.bottomSheet.BottomSheetDialogFragmentEx
import com.dradenia.locus.core.R
import o.ActivityBase
import o.PanelAttachments
import common.BadgeDrawer
import app.BitmapLoader
import app.DialogBuilder
import org.greenrobot.eventbus.EventBus
import o.FileUtils
import o.FragmentUtils
import o.IconLoader
import o.KeyboardHelper
import o.MapThemeListView
import o.AttachmentMediaItem as MediaAttachment
import o.ThemeColors
import o.ResourceUtils

import common.ViewFactory
import o.appendStyled
import androidx.core.content.ContextCompat
import java.io.File

class AttachmentsDetailDialogFragment : BottomSheetDialogFragmentEx() {

    companion object {
        /**
         * Serializes the attachment into the arguments so the fragment can rebuild it after being
         * recreated.
         */
        fun show(act: ActivityBase, attachment: MediaAttachment) {
            val dialog = AttachmentsDetailDialogFragment()
            dialog.arguments = Bundle().apply {
                putByteArray("attachment", attachment.getAsBytes())
            }
            FragmentUtils.showDialog(dialog, act, "DIALOG_TAG_ATTACHMENTS_DETAIL")
        }
    }

    /**
     * Working copy of the attachment: description edits change it in place, and
     * onSaveInstanceState saves it, so a saved description survives recreation.
     */
    private lateinit var attachment: MediaAttachment

    private lateinit var viewMain: ConstraintLayout
    private lateinit var topHeader: MapThemeListView
    private lateinit var etDesc: EditText
    private lateinit var ibEditDesc: ImageButton

    @SuppressLint("InflateParams")
    override fun createContentView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // initialize main view
        viewMain = inflater.inflate(R.layout.dialog_attachments_detail, null, false) as ConstraintLayout
        // restore from saved state first, otherwise from arguments
        val a: MediaAttachment = savedInstanceState?.getByteArray("attachment")?.let {
            MediaAttachment().also { b -> b.deserialize(it) }
        } ?: arguments?.getByteArray("attachment")?.let {
            MediaAttachment().also { b -> b.deserialize(it) }
        } ?: throw IllegalArgumentException("MediaItem attachment not included in the bundle,")
        attachment = a

        // just for display purpose
        etDesc = viewMain.findViewById(R.id.edit_text_desc)
        etDesc.isEnabled = false

        // launch editing of the description
        ibEditDesc = viewMain.findViewById(R.id.image_button_edit_desc)
        ibEditDesc.setImageDrawable(IconLoader.load(R.drawable.ic_edit).drawable)
        ibEditDesc.setOnClickListener {
            // The enabled state of etDesc is the only edit-mode flag, so the same button both
            // enters edit mode and confirms it.
            if (!etDesc.isEnabled) {
                // enter the edit mode
                etDesc.isEnabled = true
                ibEditDesc.setImageDrawable(IconLoader.load(R.drawable.ic_ok).drawable)
                // Blocks cancelling by tapping outside or swiping, so the sheet cannot close while
                // an edit is unconfirmed.
                dialog?.setCancelable(false)
                KeyboardHelper.showKeyboard(etDesc)
            } else {
                // save the result if changed
                val text = etDesc.text?.trim()?.toString() ?: ""
                // The event is posted only on a real change, so confirming unchanged text sends
                // nothing.
                if (attachment.attachment.description != text) {
                    attachment.attachment.description = text
                    EventBus.getDefault().post(PanelAttachments.AttachmentsOnUpdateEvent(attachment.attachment))
                }

                // revert everything
                stopEditing()
            }
        }

        // initialize header
        topHeader = viewMain.findViewById(R.id.top_header)
        bindHeader()

        // finally return built view
        return viewMain
    }

    private fun stopEditing() {
        // revert editing mode
        etDesc.isEnabled = false
        ibEditDesc.setImageDrawable(IconLoader.load(R.drawable.ic_edit).drawable)
        dialog?.setCancelable(true)
        KeyboardHelper.hideKeyboard(etDesc)
        // Resets the field to the stored description, which throws away unconfirmed text when this
        // runs from a back press.
        etDesc.setText(attachment.attachment.description)
    }

    /**
     * A back press during editing is consumed here and discards the edit; only the next press
     * reaches the parent's handling.
     */
    override fun isBackBlocked(): Boolean {
        // check if opened in edit mode
        val editing = if (etDesc.isEnabled) {
            stopEditing()
            true
        } else {
            false
        }

        return editing || super.isBackBlocked()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putByteArray("attachment", attachment.getAsBytes())
    }

    /**
     * Bind header with selected item.
     */
    private fun bindHeader() {
        // basic header
        topHeader.setTextPrim(buildTitle())
        // The secondary line appears only for a missing file, because an existing file already
        // shows its name as the title.
        if (!attachment.exists) {
            topHeader.setTextSec(FileUtils.getDisplayName(attachment.attachment.getPath()))
        }
        topHeader.setDisplayMode(2)

        // load icon
        val icon = BitmapLoader.load(attachment.attachment.getPath())
        topHeader.setIcon(if (attachment.exists) {
            icon
        } else {
            // For a missing file, a warning badge is drawn over the loaded icon; if no icon could
            // be loaded, the header gets null.
            icon?.let { BadgeDrawer(ContextCompat.getDrawable(requireContext(), R.drawable.ic_warning)).compose(it) }
        })

        // load menu icons
        topHeader.setMenuItem(R.drawable.ic_delete, View.OnClickListener { confirmDelete() })
        topHeader.setMenuItemEnabled(true)

        etDesc.setText(attachment.attachment.description)
    }

    /**
     * The title used in the header and in the delete confirmation.
     */
    private fun buildTitle(): CharSequence {
        return if (attachment.exists) {
            FileUtils.getDisplayName(attachment.attachment.getPath())
        } else {
            SpannableStringBuilder().apply {
                appendStyled(ResourceUtils.getS(R.string.file_missing), normalColor = ThemeColors.textSecondary())
            }
        }
    }

    private fun confirmDelete() {
        // check if is possible to delete file
        val layoutDeleteFile = ViewFactory.createCheckBoxLayout(activity)
        val chbDeleteFile = layoutDeleteFile.findViewById<CheckBox>(R.id.check_box)
        chbDeleteFile.setText(R.string.delete_also_file)
        // The delete-file checkbox is offered only when the path exists on disk, which is checked
        // separately from attachment.exists; its checked state is read in the positive action
        // either way.
        val customContent = if (FileUtils.exists(File(attachment.attachment.getPath()))) {
            layoutDeleteFile
        } else null

        // show dialog
        DialogBuilder(requireContext(), DialogBuilder.DialogType.REMOVE)
                .setTitle(buildTitle())
                .setCustomView(customContent)
                .setPositiveAction { _, _, _ ->
                    EventBus.getDefault().post(
                            PanelAttachments.AttachmentsOnDeleteEvent(attachment.attachment.getPath(), chbDeleteFile.isChecked))
                    // Closes this sheet after posting the delete event; returning true reports the
                    // positive action as handled.
                    dismiss()
                    true
                }
                .show()
    }
}
