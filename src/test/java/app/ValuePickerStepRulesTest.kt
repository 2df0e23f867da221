package app

import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.dradenia.android.library.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules of the less/more value picker (ValuePicker) as the icon-size setting (percent, 50 to
 * 400 by 10) and the line width (whole numbers) use it: a step never passes a bound, the button of
 * a reached bound turns off and a press there tells nothing; a long press moves ten steps; a start
 * value outside the range shows the bound; a decimal picker steps by its fraction.
 */
@RunWith(RobolectricTestRunner::class)
class ValuePickerStepRulesTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light)
    private val picker = ValuePicker.create(context, "", "size")
    private val less: ImageButton = picker.view.findViewById(R.id.image_button_size_less)
    private val more: ImageButton = picker.view.findViewById(R.id.image_button_size_more)
    private val shown: TextView = picker.view.findViewById(R.id.text_view_size)
    private val told = mutableListOf<Double>()

    init {
        picker.setValueChangeListener(object : ValuePicker.ValueChangeListener {
            override fun onValueChanged(picker: ValuePicker, value: Double) {
                told += value
            }
        })
    }

    @Test
    fun stepStopsAtTheBoundAndTheBoundsButtonTurnsOff() {
        picker.setRange(50.0, 400.0, 10.0, 395, ValuePicker.PickerType.PERCENT)
        assertEquals("395 %", shown.text.toString())
        more.performClick()
        assertEquals("400 %", shown.text.toString())
        assertEquals(listOf(400.0), told)
        assertFalse(more.isEnabled)
        assertTrue(less.isEnabled)
        // at the bound a press changes and tells nothing
        more.performClick()
        assertEquals(listOf(400.0), told)
        less.performClick()
        assertEquals(390.0, picker.value, 0.0)
        assertTrue(more.isEnabled)
    }

    @Test
    fun longPressMovesTenStepsAndStopsAtTheBound() {
        picker.setRange(50.0, 400.0, 10.0, 400, ValuePicker.PickerType.PERCENT)
        less.performLongClick()
        assertEquals(300.0, picker.value, 0.0)
        picker.setValue(120.0)
        less.performLongClick()
        assertEquals(50.0, picker.value, 0.0)
        assertEquals("50 %", shown.text.toString())
        assertFalse(less.isEnabled)
        assertEquals(listOf(300.0, 50.0), told)
    }

    @Test
    fun startValueOutsideTheRangeShowsTheBound() {
        picker.setRange(1.0, 100000.0, 1.0, 0.0, ValuePicker.PickerType.INTEGER)
        assertEquals("1", shown.text.toString())
        assertFalse(less.isEnabled)
        picker.setRange(1.0, 20.0, 1.0, 35.0, ValuePicker.PickerType.INTEGER)
        assertEquals(20.0, picker.value, 0.0)
        assertFalse(more.isEnabled)
        less.performClick()
        assertEquals("19", shown.text.toString())
    }

    @Test
    fun aValueInsideTheRangeTurnsTheBoundsButtonOnAgain() {
        picker.setRange(50.0, 400.0, 10.0, 400, ValuePicker.PickerType.PERCENT)
        assertFalse(more.isEnabled)
        picker.setValue(200.0)
        assertTrue(more.isEnabled)
        picker.setRange(50.0, 400.0, 10.0, 50, ValuePicker.PickerType.PERCENT)
        picker.setRange(50.0, 400.0, 10.0, 100, ValuePicker.PickerType.PERCENT)
        assertTrue(less.isEnabled)
    }

    @Test
    fun decimalPickerStepsByItsFraction() {
        picker.setRange(0.0, 5.0, 0.5, 1.5, ValuePicker.PickerType.DECIMAL)
        assertEquals("1.5", shown.text.toString())
        more.performClick()
        assertEquals("2.0", shown.text.toString())
        assertEquals(2.0, picker.value, 1e-9)
        more.performLongClick()
        assertEquals(5.0, picker.value, 1e-9)
        assertFalse(more.isEnabled)
    }
}
