package com.dradenia.locus.gis.gui.projects

import o.Project

/*
 * Calls the list of projects makes on its host screen (BaseActivity), under the
 * names it uses.
 */

/** Title bar of the host screen. */
fun o.BaseActivity.getToolbar(): ActionBarHelper = actionBarHelper

/**
 * The list's "new project" step: show the editor of a new project (the projects screen shows it
 * in its frame, another screen in its content).
 */
fun o.BaseActivity.finishFragmentOrAction() {
    if (this is o.ProjectsActivity) {
        showNewTemplate()
    } else {
        openFragment(ProjectSettingsFragment::class.java, null, false)
    }
}

/** Close the opened [project] (its changes stored) and show the list again. */
fun o.BaseActivity.closeProject(project: Project) {
    project.closeProject(true)
    supportFragmentManager.fragments.filterIsInstance<ListOfProjectsFragmentBase>()
            .forEach { it.refreshProjectList() }
}

/**
 * The side panel the projects were opened in on the main screen; closing it returns to the map
 * (GUESS: the other list of projects closes the drawer and shows the main screen there).
 */
object ProjectsPanelSession {

    /** Close the side panel of the main screen. */
    fun close() {
        org.greenrobot.eventbus.EventBus.getDefault().post(o.PanelEvents.CloseRequest())
    }
}

/** Session of the side panel the projects are shown in. */
fun o.AppContext.getSession(): ProjectsPanelSession? = ProjectsPanelSession

/** Set the action run on a click on an item without its own action. */
fun com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx.setFilter(filter: (o.SpinnerItem) -> Boolean) {
    this.filter = filter
}

/** Button action that only closes the dialog (a cancel button). */
val app.DialogBuilder.Companion.CLICK_CANCEL: common.CustomDialog.OnButtonClick
    get() = common.CustomDialog.OnButtonClick { _, _, _ -> true }

/**
 * Show a dialog titled as [builder] says that lists [items] (headers as plain rows that can't be
 * picked); a picked item goes to [selection], which closes the dialog by returning true.
 */
fun app.DialogBuilder.Companion.show(builder: app.DialogBuilder.Builder, items: List<o.SpinnerItem>,
                                     selection: app.DialogBuilder.ItemSelection) {
    val ctx = builder.context
    val names = items.map { it.name ?: (if (it.titleRes != 0) ctx.getString(it.titleRes) else "") }
    val ab = androidx.appcompat.app.AlertDialog.Builder(ctx)
            .setCancelable(builder.cancelable)
    if (builder.titleRes != 0) {
        ab.setTitle(builder.titleRes)
    }
    if (builder.iconRes != 0) {
        ab.setIcon(builder.iconRes)
    }
    var dialog: androidx.appcompat.app.AlertDialog? = null
    ab.setItems(names.toTypedArray()) { _, which ->
        val item = items[which]
        if (!item.isHeader && selection.onSelect(item)) {
            dialog?.dismiss()
        }
    }
    dialog = ab.show()
    dialog?.listView?.setOnItemClickListener { _, _, which, _ ->
        val item = items[which]
        if (!item.isHeader && selection.onSelect(item)) {
            dialog?.dismiss()
        }
    }
}
