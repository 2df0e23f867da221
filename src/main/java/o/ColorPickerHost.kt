package o

import android.content.Context

/**
 * Holder of the colour being chosen in the colour choice ([ColorPickerDialog]): its tabs read the
 * current colour and report a picked one.
 */
interface ColorPickerHost {

    fun getContext(): Context

    /** The current colour. */
    fun getColor(): Int

    /** [color] was picked; [finish] closes the choice. */
    fun onColorPicked(color: Int, finish: Boolean)
}
