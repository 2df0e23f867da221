/*
 * Coordinate panel base whose view is one inflated layout; createView also keeps that layout's
 * edit_text in editText, which stays unset until createView runs.
 */
package o

import android.content.Context
import android.view.View
import android.widget.EditText
import app.CoordinatePanel

abstract class CoordinateEditorBase : CoordinatePanel() {

    // main edit text
    lateinit var editText: EditText

    override fun createView(context: Context): View {
        // inflate main layout
        val result = View.inflate(
            context,
            com.dradenia.locus.core.R.layout.edit_coordinates_format_type_01,
            null,
        )

        // add main edit text
        editText = result.findViewById(com.dradenia.locus.core.R.id.edit_text)

        return result
    }
}
