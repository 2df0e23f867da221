package o

import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import app.LayerDb
import app.ReservedColumn
import com.dradenia.locus.gis.core.MainActivityGis
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Date and yes/no attributes on the feature screen (ItemDetailActivity in edit mode, Save, on
 * DatePanel, DateOnlyPanel and BooleanPanel): a date and time is typed as "yyyy-MM-dd HH:mm" and
 * stored as the milliseconds of that local time, a date alone at its local midnight; a text
 * of another form or a day that does not exist refuses the whole save, the field naming the form;
 * a date emptied is cleared; a yes/no value stored as text reads as checked and is saved as 1,
 * unchecked as 0.
 */
@RunWith(RobolectricTestRunner::class)
class FeatureDateAndYesNoValueRulesTest {

    private lateinit var main: MainActivityGis
    private lateinit var project: Project
    private lateinit var layer: LayerDb

    @Before
    fun setUp() {
        removeProjects()
        runComposePendingFrame()
        main = Robolectric.buildActivity(MainActivityGis::class.java).setup().get()
        removeProjects()
        project = ProjectManager.getInstance().createProject(null, "Visits", "", 10)
        project.setOpened(true)
        val scheme = LayerScheme()
        scheme.setIdColumn(ReservedColumn.ID.name)
        scheme.addAttribute(SchemeAttribute("seen", "Seen", AttributeType.DATE))
        scheme.addAttribute(SchemeAttribute("day", "Day", AttributeType.DATE_ONLY))
        scheme.addAttribute(SchemeAttribute("open", "Open", AttributeType.BOOLEAN))
        scheme.addGeometry(ReservedColumn.GEOMETRY.name, GeometryType.POINT)
        project.updateLayerDb(LayerDb(id = "visits", layerId = "Visits", scheme = scheme))
        layer = project.getLayerDb("visits")
    }

    @Test
    fun dateAndTimeAndDateAloneAreStoredAsLocalMillis() {
        val visit = insert(mapOf("seen" to millis(2020, 1, 1, 8, 0)))
        val screen = openInEdit(visit)
        val (seen, day) = dateFields(screen)

        assertEquals("2020-01-01 08:00", seen.text.toString())
        seen.setText(" 2024-03-05 14:30 ")
        day.setText("2024-03-06")
        save(screen)

        val stored = project.getDb().loadItem(layer, visit.id)!!
        assertEquals(millis(2024, 3, 5, 14, 30), (stored.getValue("seen") as Number).toLong())
        val midnight = LocalDate.of(2024, 3, 6).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        assertEquals(midnight, (stored.getValue("day") as Number).toLong())
        assertFalse(seen.isEnabled)
    }

    @Test
    fun dateOfAnotherFormRefusesTheSave() {
        val visit = insert(mapOf("seen" to millis(2020, 1, 1, 8, 0)))
        val screen = openInEdit(visit)
        val (seen, day) = dateFields(screen)

        seen.setText("5.3.2024 14:30")
        day.setText("2024-03-06")
        save(screen)

        assertRefused(visit, seen, "yyyy-MM-dd HH:mm")
    }

    @Test
    fun dayThatDoesNotExistRefusesTheSave() {
        val visit = insert(mapOf("seen" to millis(2020, 1, 1, 8, 0)))
        val screen = openInEdit(visit)
        val (seen, _) = dateFields(screen)

        seen.setText("2024-02-30 10:00")
        save(screen)

        assertRefused(visit, seen, "yyyy-MM-dd HH:mm")
    }

    @Test
    fun emptiedDateIsCleared() {
        val visit = insert(mapOf("seen" to millis(2020, 1, 1, 8, 0)))
        val screen = openInEdit(visit)
        dateFields(screen)[0].setText("  ")
        save(screen)

        assertNull(project.getDb().loadItem(layer, visit.id)!!.getValue("seen"))
    }

    @Test
    fun yesNoStoredAsTextReadsCheckedAndIsSavedAsNumbers() {
        val yes = insert(mapOf("open" to "true"))
        val screen = openInEdit(yes)
        val box = screen.findViewById<LinearLayout>(com.dradenia.locus.core.R.id.linear_layout)
                .findViewsOf(CheckBox::class.java).single()
        assertTrue(box.isChecked)
        save(screen)
        assertEquals(1L, (project.getDb().loadItem(layer, yes.id)!!.getValue("open") as Number).toLong())

        val again = openInEdit(yes)
        again.findViewById<LinearLayout>(com.dradenia.locus.core.R.id.linear_layout)
                .findViewsOf(CheckBox::class.java).single().isChecked = false
        save(again)
        assertEquals(0L, (project.getDb().loadItem(layer, yes.id)!!.getValue("open") as Number).toLong())
    }

    private fun assertRefused(visit: GeoItem, field: EditText, error: String) {
        val stored = project.getDb().loadItem(layer, visit.id)!!
        assertEquals(millis(2020, 1, 1, 8, 0), (stored.getValue("seen") as Number).toLong())
        assertNull(stored.getValue("day"))
        assertEquals(error, field.error?.toString())
        assertTrue(field.isEnabled)
    }

    private fun millis(y: Int, m: Int, d: Int, h: Int, min: Int): Long =
            LocalDateTime.of(y, m, d, h, min).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun insert(values: Map<String, Any>): GeoItem = GeoItem().also {
        values.forEach { (k, v) -> it.setValue(k, v) }
        it.geometry = MapContext(Coordinate(14.42, 50.08))
        assertTrue(project.insertItem(layer, it))
    }

    /** The feature opened as the code opens it, switched to edit mode by the bar's edit button. */
    private fun openInEdit(item: GeoItem): ItemDetailActivity {
        ItemDetailActivity.start(main, DbItem(layer, project.getDb().loadItem(layer, item.id)!!))
        val screen = Robolectric.buildActivity(ItemDetailActivity::class.java,
                shadowOf(main).nextStartedActivity).setup().get()
        ShadowLooper.idleMainLooper()
        screen.findViewById<ButtonsBar>(com.dradenia.locus.core.gis.R.id.buttons_bar).getChildAt(1).performClick()
        ShadowLooper.idleMainLooper()
        return screen
    }

    private fun dateFields(screen: ItemDetailActivity): List<EditText> =
            screen.findViewById<LinearLayout>(com.dradenia.locus.core.R.id.linear_layout).findViewsOf(EditText::class.java)

    private fun save(screen: ItemDetailActivity) {
        screen.findViewById<ButtonsPanel>(com.dradenia.locus.core.gis.R.id.panel_buttons).getChildAt(0).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun <T> android.view.ViewGroup.findViewsOf(type: Class<T>): List<T> {
        val found = ArrayList<T>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child)) found.add(type.cast(child)!!)
            if (child is android.view.ViewGroup) found.addAll(child.findViewsOf(type))
        }
        return found
    }

    @After
    fun tearDown() = removeProjects()

    private fun removeProjects() {
        val projects = ProjectManager.getInstance()
        for (p in projects.sorted(ProjectsManager.SortOrder.RECENTLY_USED)) projects.removeProject(p)
    }
}
