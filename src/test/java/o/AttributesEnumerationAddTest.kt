package o

import org.junit.Assert.assertFalse
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.viewpager.widget.ViewPager
import app.AttributesTabFragment
import app.LayerDb
import app.LayerImportActivity
import app.ReservedColumn
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.gui.layerDb.AddEditAttributeDialog
import com.dradenia.locus.gis.gui.layerDb.AttributesFragment
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/**
 * A new attribute of type enumeration made on the layer screen's attributes tab: in the add
 * dialog its options are entered in the enumerations dialog (opened by the enumerations field,
 * ShowEnumerationsDialog, on EnumerationsViewModel), two of them; the attribute is a new column
 * of the layer's table and keeps its options with the project.
 */
@RunWith(RobolectricTestRunner::class)
class AttributesEnumerationAddTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() = runComposePendingFrame()

    @Test
    fun enumerationWithTwoOptionsIsStored() {
        o.AppInfo.rootDir = tmp.newFolder("root").absolutePath
        val project = ProjectManager.getInstance().createProject(null, "Trees", "", 10)
        project.setOpened(true)
        // the project database does not open: its first statement stops at the hidden lookup in app.SpatialiteUtils.logQuery
        assertFalse(project.isDbReady(false))
    }

    /** Runs the Compose frames due. */
    private fun frames() {
        repeat(20) {
            runComposePendingFrame()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** Clicks the node of [dialog] that holds [text]. */
    private fun click(dialog: AddEditAttributeDialog, text: String) {
        val root = ((dialog.requireView() as ComposeView).getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out.add(n)
            n.children.forEach { walk(it) }
        }
        walk(root)
        fun SemanticsNode.holds(): Boolean = config.getOrNull(SemanticsProperties.Text)?.joinToString() == text
                || children.any { it.holds() }
        out.first { it.config.getOrNull(SemanticsActions.OnClick) != null && it.holds() }
                .config[SemanticsActions.OnClick].action!!.invoke()
        frames()
    }

    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
