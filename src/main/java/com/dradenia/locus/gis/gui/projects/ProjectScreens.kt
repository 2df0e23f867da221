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
