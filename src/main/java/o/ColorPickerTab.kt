/*
 * Builds a color picker tab by inflating a layout, filling three swatch groups with colors from
 * Palette and AccentColors, and wiring an opacity slider that runs from 0 to 255. Releasing the
 * slider recolors every swatch at the chosen opacity and reports back to the caller. Tapping a
 * swatch reports that swatch's color instead. createView runs from init, so the lateinit groups
 * and the slider are assigned before any listener can fire.
 */
package o

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

/**
 * Basic color picker tab, showing all available colours, related to application.
 *
 */
class ColorPickerTab(
    private val caller: ColorPickerCallback
) : View.OnClickListener {

    /**
     * Holds current view with tab content.
     */
    val view: View

    private lateinit var primary: TagIconGroup
    private lateinit var application: TagIconGroup
    private lateinit var secondary: TagIconGroup
    private lateinit var slider: Slider

    init {
        // create and cache view
        view = createView()
        // The tag points back to this tab, so code holding only the view can reach the tab.
        view.tag = this
    }

    // VIEWS

    private fun createView(): View {
        // create root container
        val root = View.inflate(
            AppContext.context(),
            com.dradenia.android.library.core.R.layout.view_color_picker_basic_tab,
            null) as ViewGroup

        // find frames for color groups
        primary = root.findViewById(com.dradenia.android.library.core.R.id.flow_layout_primary)
        application = root.findViewById(com.dradenia.android.library.core.R.id.flow_layout_application)
        secondary = root.findViewById(com.dradenia.android.library.core.R.id.flow_layout_secondary)
        slider = root.findViewById(com.dradenia.android.library.core.R.id.slider_opacity)

        // add all colors
        for (color in Palette.primaryColors()) {
            addColorSwatch(primary, color)
        }
        addColorSwatch(application, AccentColors.colorA())
        addColorSwatch(application, AccentColors.colorB())
        addColorSwatch(application, AccentColors.colorC())
        addColorSwatch(application, AccentColors.colorD())
        addColorSwatch(application, AccentColors.colorE())
        addColorSwatch(application, AccentColors.colorF())
        addColorSwatch(application, AccentColors.colorG())
        for (color in Palette.secondaryColors()) {
            addColorSwatch(secondary, color)
        }

        // setup slider
        slider.setupSlider(Color.alpha(caller.color()).toFloat(), max = 255f,
            listener = object : SliderListener {
                override fun formatValue(value: Float): String? {
                    // The slider value runs from 0 to 255, so dividing by 2.55 gives a percentage:
                    // 255 shows 100, and 128 gives 50.19, which truncates to 50.
                    return ValueFormatter.formatPercent((value / 2.55).toInt())
                }

                override fun onStopTrackingTouch(slider: Slider) {
                    selectColor(slider.value.toInt())
                }
            })
        // Applies the caller's current alpha to all swatches when the tab is built, which also
        // notifies the caller once before any user input.
        selectColor(Color.alpha(caller.color()))

        // return whole view
        return root
    }

    /**
     * Each swatch is a 48 dp square, and this tab handles its clicks.
     */
    private fun addColorSwatch(tigGroup: TagIconGroup, color: Int) {
        // create basic item
        val entry = ColorSwatch(caller.context())

        // set basic setup
        entry.setColorBg(color)
        entry.setAllowAlphaPattern(true)
        entry.setOnClickListener(this)

        // add to the container
        tigGroup.addView(entry, ScreenSize.dpToPx(48f).toInt(), ScreenSize.dpToPx(48f).toInt())
    }

    private fun selectColor(opacity: Int) {
        // update icon group
        updateSwatches(opacity, primary)
        updateSwatches(opacity, application)
        updateSwatches(opacity, secondary)

        // notify listener
        val index = Palette.indexOf(caller.color(), opacity)
        // Passes false here, while a swatch tap in onClick passes true.
        caller.onColorSelected(index, false)
    }

    private fun updateSwatches(opacity: Int, tig: TagIconGroup) {
        // Each swatch is recolored from the value Palette.indexOf returns for its current color
        // and the given opacity, so repeated opacity changes start from the last applied value.
        for (i in 0 until tig.childCount) {
            (tig.getChildAt(i) as? ColorSwatch)?.let {
                val index = Palette.indexOf(it.color, opacity)
                it.setColorBg(index)
            }
        }
    }

    override
    fun onClick(v: View) {
        (v as? ColorSwatch)?.let {
            caller.onColorSelected(it.color, true)
        }
    }
}
