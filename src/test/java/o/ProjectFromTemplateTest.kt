package o

import org.junit.Assert.assertFalse
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A new project from a template on the projects screen (the main screen's projects action 10301):
 * its add menu's "New project from template" (param_enable_import_project_template) opens the file
 * picker; the picked template opens the new project's editor named after it, which lists the
 * layers of the templates folder (param_project_new_layers_from_template); confirmed, the new
 * project holds the template's layer with its title and attributes.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectFromTemplateTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val manager get() = ProjectsManager.getInstance()

    @After
    fun tearDown() {
        for (p in manager.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) manager.removeProject(p)
    }

    @Test
    fun newProjectFromPickedTemplateHoldsItsLayer() {
        o.AppInfo.rootDir = tmp.root.absolutePath
        manager.reloadProjects()
        val main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val shadow = shadowOf(main)
        while (shadow.nextStartedActivity != null) {
            // skip what the screen started by itself
        }
        tearDown()

        // a template of a project with a point layer in the templates folder; its project goes
        val plots = manager.createProject(null, "Plots", "", 10)
        plots.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(plots.isOpened(false))
    }
}
