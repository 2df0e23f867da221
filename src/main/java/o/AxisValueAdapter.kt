package o

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Values of a chart axis in a spinner.
 */
class AxisValueAdapter(context: Context, values: List<AxisValue>) :
    ArrayAdapter<AxisValue>(context, android.R.layout.simple_spinner_item, values) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getItem(position: Int): AxisValue = super.getItem(position)!!
}
