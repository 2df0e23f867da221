package o

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import app.MainMenuFragment
import app.MenuButton
import app.SensorInfo
import app.SensorRegistry
import com.dradenia.locus.core.R
import com.dradenia.locus.gis.core.MainActivityGis
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The side menu's GNSS manager button (action 10306) on the main screen shows the GNSS manager
 * screen with its cards; the NTRIP card, with the name of the selected caster, opens the list of
 * NTRIP casters; the primary device card opens the list of GNSS receivers (CorrectionInfo), where a
 * known GNSS sensor is chosen as the hardware receiver and the internal one chosen back.
 */
@RunWith(RobolectricTestRunner::class)
class GnssManagerScreenTest {

    @Before
    fun setUp() = runComposePendingFrame()

    @Test
    fun sideMenuButtonShowsGnssManagerCards() {
        val activity = openGnssManager()

        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ContentFragment>().single()
        val texts = nodes(screen).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() }
        assertTrue("texts: $texts", texts.contains(activity.getString(com.dradenia.locus.core.gis.R.string.gnss_manager)))
        val caster = NtripSettings.selectedCasterName.resolveValue()
        assertTrue("texts: $texts", texts.contains(caster))

        // the NTRIP card opens the caster list
        nodes(screen).first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && holds(n, caster) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<CasterFragment>().size)
    }

    @Test
    fun primaryDeviceCardChoosesHardwareGnssReceiver() {
        val sensor = SensorInfo().apply {
            sensorType = SensorType.BT3_GNSS
            deviceId = "00:11:22:33:44:55"
            originalName = "Field GNSS"
        }
        SensorRegistry.add(sensor)
        val activity = openGnssManager()
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ContentFragment>().single()
        val internal = activity.getString(com.dradenia.locus.core.gis.R.string.internal)
        click(screen, internal)
        val list = activity.supportFragmentManager.fragments.filterIsInstance<CorrectionInfo>().single()

        // the sensor's row chooses it, the row of the internal receiver chooses none
        click(list, "Field GNSS")
        assertEquals(sensor.id, NtripSettings.hardwareGnssId().resolveValue())
        click(list, internal)
        assertEquals(-1L, NtripSettings.hardwareGnssId().resolveValue())
        SensorRegistry.removeSensor(sensor)
    }

    private fun openGnssManager(): MainActivityGis {
        val activity = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_top)
        collect(toolbar) { it is ImageButton }.first().performClick()
        idle()
        val menu = activity.supportFragmentManager.findFragmentById(R.id.main_content) as MainMenuFragment
        val button = collect(menu.requireView()) { it is MenuButton && it.actionId == 10306L }.single()
        assertEquals(activity.getString(com.dradenia.locus.core.gis.R.string.gnss_manager), (button as MenuButton).text.toString())
        button.performClick()
        idle()
        return activity
    }

    private fun click(fragment: Fragment, text: String) {
        nodes(fragment).first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && holds(n, text) }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    // the main looper runs its tasks and the frames of the compose screens
    private fun idle() {
        repeat(5) {
            runComposePendingFrame()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun nodes(fragment: Fragment): List<SemanticsNode> {
        val root = ((fragment.requireView() as ComposeView).getChildAt(0) as RootForTest).semanticsOwner.unmergedRootSemanticsNode
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out.add(n)
            n.children.forEach { walk(it) }
        }
        walk(root)
        return out
    }

    private fun holds(n: SemanticsNode, text: String): Boolean =
        n.config.getOrNull(SemanticsProperties.Text)?.joinToString() == text || n.children.any { holds(it, text) }

    private fun collect(v: View, test: (View) -> Boolean): List<View> {
        val res = ArrayList<View>()
        if (test(v)) res.add(v)
        if (v is ViewGroup) {
            for (i in 0 until v.childCount) res.addAll(collect(v.getChildAt(i), test))
        }
        return res
    }

    // the projects the main screen makes go, so each test starts from none
    @After
    fun tearDown() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
