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
import common.AttachmentEvent
import common.BadgeDrawer
import common.BitmapLoader
import app.DialogBuilder
import common.EditTextHelper
import org.greenrobot.eventbus.EventBus
import o.FileUtils
import o.FragmentUtils
import common.IconLoader
import o.KeyboardHelper
import common.MapThemeListView
import common.MediaAttachment
import o.ThemeColors
import common.Var
import common.ThemeColors
import o.ResourceUtils

import common.ViewFactory
import common.appendStyled
import java.io.File

class AttachmentsDetailDialogFragment : BottomSheetDialogFragmentEx() {

    companion object {
        fun show(act: ActivityBase, attachment: MediaAttachment) {
            val dialog = AttachmentsDetailDialogFragment()
            dialog.arguments = Bundle().apply {
                // The attachment travels as bytes and is rebuilt with load() in createContentView;
                // the same key is read back there and in saved state.
                putByteArray("attachment", attachment.serialize())
            }
            FragmentUtils.showDialog(dialog, act, "DIALOG_TAG_ATTACHMENTS_DETAIL")
        }
    }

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
            // Saved state wins over the arguments, so a description edited and saved before
            // recreation is not lost to the original arguments.
            MediaAttachment().also { b -> b.load(it) }
        } ?: arguments?.getByteArray("attachment")?.let {
            MediaAttachment().also { b -> b.load(it) }
        } ?: throw IllegalArgumentException("MediaItem attachment not included in the bundle,")
        attachment = a

        // just for display purpose
        etDesc = viewMain.findViewById(R.id.edit_text_desc)
        // The field stays read-only until the edit button is pressed.
        etDesc.isEnabled = false

        // launch editing of the description
        ibEditDesc = viewMain.findViewById(R.id.image_button_edit_desc)
        ibEditDesc.setImageDrawable(IconLoader.load(R.drawable.ic_edit).createDrawable())
        ibEditDesc.setOnClickListener {
            if (!etDesc.isEnabled) {
                // enter the edit mode
                etDesc.isEnabled = true
                ibEditDesc.setImageDrawable(IconLoader.load(R.drawable.ic_ok).createDrawable())
                // While editing, the dialog cannot be cancelled, so an outside touch cannot close
                // it with unsaved text; stopEditing restores this.
                dialog?.setCancelable(false)
                KeyboardHelper.showKeyboard(etDesc)
            } else {
                // save the result if changed
                val text = EditTextHelper.getText(etDesc, false)?.trim()?.toString() ?: ""
                // The change event is posted only when the trimmed text differs from the stored
                // description.
                if (attachment.item.description != text) {
                    attachment.item.description = text
                    EventBus.getDefault().post(AttachmentEvent.Changed(attachment.item))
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
        ibEditDesc.setImageDrawable(IconLoader.load(R.drawable.ic_edit).createDrawable())
        dialog?.setCancelable(true)
        KeyboardHelper.hideKeyboard(etDesc)
        // Resets the field to the stored description, which drops unsaved typing when reached
        // through back.
        etDesc.setText(attachment.item.description)
    }

    override fun isBackBlocked(): Boolean {
        // check if opened in edit mode
        val editing = if (etDesc.isEnabled) {
            // Back during editing leaves edit mode and consumes the press, so the dialog stays
            // open and the typed text is discarded.
            stopEditing()
            true
        } else {
            false
        }

        return editing || super.isBackBlocked()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putByteArray("attachment", attachment.serialize())
    }

    /**
     * Bind header with selected item.
     */
    private fun bindHeader() {
        // basic header
        topHeader.textPrim = buildTitle()
        // With the file missing, the title shows the missing-file text, so the file name moves to
        // the secondary line.
        if (!attachment.hasFile()) {
            topHeader.textSec = FileUtils.getDisplayName(attachment.item.path)
        }
        topHeader.displayMode = 2

        // load icon
        val icon = BitmapLoader.load(attachment.item.path)
        topHeader.setIcon(if (attachment.hasFile()) {
            icon
        } else {
            // The badge marks the icon when the attachment has no file.
            BadgeDrawer("!").draw(icon)
        })

        // load menu icons
        topHeader.setMenuItem(R.drawable.ic_delete, View.OnClickListener { confirmDelete() })
        topHeader.setMenuItemEnabled(true)

        etDesc.setText(attachment.item.description)
    }

    private fun buildTitle(): CharSequence {
        return if (attachment.hasFile()) {
            FileUtils.getDisplayName(attachment.item.path)
        } else {
            SpannableStringBuilder().apply {
                appendStyled(ResourceUtils.getS(R.string.file_missing), color = ThemeColors.textSecondary())
            }
        }
    }

    private fun confirmDelete() {
        // check if is possible to delete file
        val layoutDeleteFile = ViewFactory.createCheckBoxLayout(activity)
        val chbDeleteFile = layoutDeleteFile.findViewById<CheckBox>(R.id.check_box)
        chbDeleteFile.setText(R.string.delete_also_file)
        // The checkbox is shown only when the file exists on disk, but the positive button reads
        // its state either way.
        val customContent = if (FileUtils.exists(File(attachment.item.path))) {
            layoutDeleteFile
        } else null

        // show dialog
        DialogBuilder(requireContext(), DialogBuilder.DialogType.REMOVE)
                .setTitle(buildTitle())
                .setContentView(customContent)
                .setPositiveAction { _, _, _ ->
                    EventBus.getDefault().post(
                            AttachmentEvent.Deleted(attachment.item.path, chbDeleteFile.isChecked))
                    dismiss()
                    true
                }
                .show()
    }
}
