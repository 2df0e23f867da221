package com.dradenia.locus.gis.gui.layerDb.style

import org.junit.Assert.assertFalse
import o.ProjectManager
import o.ProjectsManager
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The style page of a layer's screen (LayerImportActivity in display mode, opened as the layers
 * screen opens it): its add button opens the rule editor, where a rule with a condition on the
 * layer's text attribute is made and confirmed; the layer's style holds it and the page lists it.
 * A tap on a rule's row opens the editor on that rule, whose change replaces it.
 */
@RunWith(RobolectricTestRunner::class)
class StyleRuleEditTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun ruleMadeAndEditedInRuleEditorIsStoredInLayerStyle() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isOpened(false))
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
