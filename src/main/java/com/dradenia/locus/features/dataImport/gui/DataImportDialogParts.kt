package com.dradenia.locus.features.dataImport.gui

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import androidx.annotation.StringRes
import o.ErrorLogger
import o.FolderRegistry
import o.ItemStorage
import app.TextViewHelper
import com.dradenia.locus.core.R
import common.CustomDialog
import o.AppCore
import o.ContentHolder
import o.EmptyStateItem
import o.ImportContent
import o.ImportData
import o.LoadingSwitcher
import o.ResourceUtils

/*
 * Members the data import dialog uses under the names of its own version, on the classes of the
 * build that do that work.
 */

/** The loading and info panel of the content. */
internal val ContentHolder.switcher: LoadingSwitcher?
    get() = loadingSwitcher

/** The container of the content's own layout. */
internal val ContentHolder.contentView: View
    get() = containerView

/** The panel shows the progress of a running work. */
internal val LoadingSwitcher.isProgressShown: Boolean
    get() = getIsLoading()

/** Shows [message] in the panel; null shows it without a text. */
internal fun LoadingSwitcher.showMessage(message: CharSequence?, animate: Boolean) {
    showMessage(message ?: "", animate)
}

internal fun LoadingSwitcher.showProgress(percents: Int, text: CharSequence?) {
    setProgress(percents, text ?: "")
}

/** Shows the panel of [item] (its picture, title and text). */
internal fun LoadingSwitcher.showItem(item: EmptyStateItem) {
    showInfo(item.getImage(), item.getTitle(), item.getSubtitle())
}

/** The content may be used (it is shown instead of the panel). */
internal fun LoadingSwitcher.setInteractive(interactive: Boolean) {
    if (interactive) {
        showContent()
    }
}

/** The dialog, by the name of its buttons' owner. */
internal val CustomDialog.alertDialog: CustomDialog
    get() = this

internal fun CustomDialog.clearButtons() {
    buttonsPanel.clearButtons()
}

internal fun CustomDialog.setButton(which: Int, @StringRes text: Int, listener: () -> Boolean) {
    buttonsPanel.setButton(which, text, listener)
}

internal fun CustomDialog.setButtonText(which: Int, text: CharSequence) {
    buttonBar().getButton(which)?.text = text
}

/** The app's core, as the dialogs reach it. */
internal fun AppCore.getInstance(): AppCore = this

/** Looks of the app's dialogs. */
internal val AppCore.dialogs: DialogLooks
    get() = DialogLooks

internal object DialogLooks {

    /** Gives [builder] the look of the dialogs of [type]: the base look, with its title and buttons. */
    fun show(builder: CustomDialog.Builder, type: Int) {
        builder.setStyle(CustomDialog.Builder.Style.BASE)
    }
}

/** Tells the user of an error, over the current screen ([activity]). */
internal fun ErrorLogger.showError(activity: Activity?, message: CharSequence) {
    showError(message)
}

/** Number of the items in the folder [folderId] of this storage. */
internal fun ItemStorage<*>.countItems(folderId: Long): Long {
    val table = if (type == FolderRegistry.TYPE_TRACKS) "tracks" else "waypoints"
    openDatabase().rawQuery("SELECT COUNT(*) FROM $table WHERE parent_id = ?", arrayOf(folderId.toString())).use {
        return if (it.moveToFirst()) it.getLong(0) else 0L
    }
}

/** Checks [view] without the animation of a tap. */
internal fun TextViewHelper.setCheckedSilently(view: CompoundButton, checked: Boolean) {
    setChecked(view, checked)
    view.jumpDrawablesToCurrentState()
}

/** Title of the import: the one of its files, or the general one. */
internal val ImportContent.title: CharSequence
    get() = (this as? ImportData)?.getTitle()?.takeIf { it.isNotEmpty() }
        ?: ResourceUtils.getS(R.string.import_data)

/** How the result is shown after the import. */
internal val ImportContent.displayMode: ImportContent.DisplayType
    get() = getType()
