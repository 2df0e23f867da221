package com.dradenia.locus.gis.gui.projects

import android.graphics.Bitmap
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import app.LayerDb
import o.MapContent
import o.Project
import o.ProjectsManager

/*
 * Calls of the project screens, under the names they use, on the project and its manager.
 */

/** Title of the host screen's action bar. */
class ActionBarHelper(private val activity: AppCompatActivity) {

    /** Set the screen's title from a string resource. */
    fun setTitle(@StringRes resId: Int) {
        val bar = activity.supportActionBar
        if (bar != null) {
            bar.setTitle(resId)
        } else {
            activity.setTitle(resId)
        }
    }
}

/** Action bar title of the host screen. */
val AppCompatActivity.actionBarHelper: ActionBarHelper
    get() = ActionBarHelper(this)

/** The projects manager. */
val ProjectsManager.Companion.instance: ProjectsManager
    get() = getInstance()

/** The opened project, null if none. */
fun ProjectsManager.getCurrent(): Project? = openedProject()

/** Same as [getCurrent] (the project import model's name). */
fun ProjectsManager.getCurrentError(): Project? = openedProject()

/** The project of [id], null if none. */
fun ProjectsManager.lookupById(id: Long): Project? = findById(id)

/** The project of the folder [name], null if none. */
fun ProjectsManager.lookupByName(name: String): Project? = findByName(name)

/** Folder of the projects. */
fun ProjectsManager.getProjectsDir(): java.io.File = projectsDir()

/** Make [project] the opened project (GUESS from the name: it is opened). */
fun ProjectsManager.setCurrent(project: Project) = project.setOpened(true)

/** Fill [project] from the project template [file]. */
fun ProjectsManager.check(project: Project, file: java.io.File) = loadTemplate(project, file)

/** Close the project, its changes stored if [save] (GUESS from the name: the project's work ends). */
fun Project.setCancelled(save: Boolean) = closeProject(save)

/** True if another project than [toExclude] has [name]. */
fun ProjectsManager.nameExists(name: String, toExclude: Project?): Boolean = isDuplicate(name, toExclude)

/** Remove the project (closed, its folder deleted). */
fun ProjectsManager.remove(project: Project) = removeProject(project)

/** Create a new project in the coordinate system [crsId], at the map's current zoom. */
fun ProjectsManager.create(icon: Bitmap?, name: String, description: String, crsId: Int): Project {
    val project = createProject(icon, name, description, MapContent.instance().zoom)
    project.setProjection(crsId)
    return project
}

/** Description of the project (with the permission prefix if [addPermission]). */
fun Project.getDescription(addPermission: Boolean): String = getTitle(addPermission).toString()

/** Coordinate system (SRID) of the project. */
val Project.coordinateReferenceSystemId: Int
    get() = projection

/**
 * Close the project (its changes stored if [saveChanges]), as before a new project is created.
 */
fun Project.setSelected(saveChanges: Boolean) = closeProject(saveChanges)

/**
 * Store the edited name, description, icon and coordinate system of the project.
 * @return false if the project could not be renamed
 */
fun Project.save(name: String, description: String, icon: Bitmap?, crsId: Int, altCooId: Int): Boolean {
    setProjection(crsId)
    return updateProject(name, description, icon, zoomLevel, orderIndex)
}

/** Add a data layer (its table is made in the project database). */
fun Project.addLayer(layer: LayerDb) = updateLayerDb(layer)

/** The opened project, null if none. */
val ProjectsManager.current: Project?
    @JvmName("currentOpened") get() = openedProject()

/** What a project allows, as the list of projects asks it. */
class ProjectPermissions(private val permission: Project.Permission) {

    /** True if the project can be exported. */
    val canExport: Boolean
        get() = permission.canExport()

    /** True if the project (its settings) can be edited. */
    val canEdit: Boolean
        get() = permission.canWrite()
}

/** What the project allows now (its own or the manager's permission). */
val Project.permissions: ProjectPermissions
    get() = ProjectPermissions(permission)

/** True if the project's database is opened (it is the active project). */
fun Project.isOpen(logError: Boolean): Boolean = isOpened(logError)

/** Time the project was last opened (its last modification). */
fun Project.lastOpened(): Long = lastUsed

/**
 * True if the project is opened. Set on the opened project before another project is opened from
 * the list of projects: the project is closed, its changes stored if true (the other list of
 * projects closes it with close(true) at the same place).
 */
var Project.isActive: Boolean
    get() = isOpened(false)
    set(saveChanges) = closeProject(saveChanges)

// projects marked as changed outside their opened database
private val dirtyProjects = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Project, Boolean>())

/** True if the project was marked as changed (a file was handed over to the projects screen). */
var Project.isDirty: Boolean
    get() = synchronized(dirtyProjects) { dirtyProjects.contains(this) }
    set(value) {
        synchronized(dirtyProjects) {
            if (value) dirtyProjects.add(this) else dirtyProjects.remove(this)
        }
    }

/** What the user may do with the project (its permission). */
val Project.rights: Project.Permission get() = permission

/** Whether the project's data may be exported. */
val Project.Permission.canExport: Boolean get() = canExport()

/**
 * Folder exports of the project go to: [preferredPath] under the app's root folder, or the
 * project's own "export" folder when no path is preferred.
 */
fun Project.getExportDir(preferredPath: String): java.io.File =
    if (preferredPath.isBlank()) java.io.File(projectDir, "export")
    else java.io.File(o.AppInfo.getRootDir(), preferredPath)

/** Code of the layer's kind (1 for a database layer, see [o.LayerType]). */
val o.Layer.type: Int get() = getType().getCode()

/** Fills the row [item] with the layer's title and, [withInfo], its description. */
fun o.Layer.bindItem(item: o.SpinnerItem, withInfo: Boolean) {
    item.title = getTitle()
    if (withInfo && this is LayerDb && getAlias().isNotBlank()) {
        item.setSubtitle(getAlias())
    }
}

/** Whether the layer is hidden from the map. */
val LayerDb.isHidden: Boolean get() = !isVisible()

/** Edit mode of the layer (editable, read only or locked). */
val LayerDb.lock: LayerDb.EditMode
    get() = when {
        isLocked() -> LayerDb.EditMode.LOCKED
        isReadOnly() -> LayerDb.EditMode.READ_ONLY
        else -> LayerDb.EditMode.EDITABLE
    }

/** Icon of the layer: its style's preview, or a warning sign without one. */
val LayerDb.icon: Any get() = createPreview() ?: com.dradenia.locus.core.gis.R.drawable.ic_exclamation_circle
