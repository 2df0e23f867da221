package common

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.dradenia.locus.core.R

/**
 * Row with a title and an on/off switch, found inside [root] (layout view_panel_toggle).
 * A click anywhere on the row flips the switch once [bind] is called.
 */
class ToggleRow(private val root: View) {

    private val titleView: TextView = root.findViewById(R.id.text_view_toggle_title)
    private val switchView: CompoundButton = root.findViewById(R.id.compound_button_toggle)

    val isChecked: Boolean
        get() = switchView.isChecked

    fun setTitle(title: CharSequence) {
        titleView.text = title
    }

    /** Makes the whole row flip the switch. */
    fun bind() {
        root.findViewById<View>(R.id.linear_layout_toggle_row).setOnClickListener {
            switchView.toggle()
        }
    }

    fun setChecked(checked: Boolean) {
        switchView.isChecked = checked
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        switchView.setOnCheckedChangeListener(listener)
    }
}
