package o

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dradenia.locus.core.R

/**
 * The view fields are lateinit and set only in read(c), so touching them earlier throws
 * UninitializedPropertyAccessException.
 */
abstract class CoordinatesFieldsBase : CoordinatesInput() {

    // list of available view fields
    lateinit var labelX: TextView
    lateinit var editX: EditText
    lateinit var unitsX: TextView

    lateinit var labelY: TextView
    lateinit var editY: EditText
    lateinit var unitsY: TextView


    /**
     * Provides the view with the coordinate input fields.
     *
     * @param c current activity context
     * @return view to display
     */
    override fun read(c: Context): View {
        // init UI
        val v = View.inflate(c, R.layout.edit_coordinates_format_type_02, null)

        // init fields
        labelX = v.findViewById(R.id.text_view_label_1)
        editX = v.findViewById(R.id.edit_text_x)
        // Each field gets its own listener instance from write().
        editX.onFocusChangeListener = write()
        unitsX = v.findViewById(R.id.text_view_label_units_1)

        // init fields
        labelY = v.findViewById(R.id.text_view_label_2)
        editY = v.findViewById(R.id.edit_text_y)
        editY.onFocusChangeListener = write()
        unitsY = v.findViewById(R.id.text_view_label_units_2)

        // hide zone
        v.findViewById<View>(R.id.linear_layout_zone).visibility = View.GONE

        // The zone row is hidden, so only the X and Y rows are shown.
        return v
    }
}
