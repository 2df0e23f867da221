package o

import android.view.View
import android.widget.CompoundButton
import com.dradenia.locus.core.R

/**
 * Main on/off switch at the top of a settings page layout ([root] holds the row
 * `layout_main_switch` with the switch `switch_main`).
 */
class MainSwitchHolder(private val root: View) {

    private lateinit var switch: CompoundButton

    /** Find the switch; a tap anywhere on its row toggles it. */
    fun bind() {
        switch = root.findViewById(R.id.switch_main)
        root.findViewById<View>(R.id.layout_main_switch).setOnClickListener { switch.toggle() }
    }

    fun setChecked(checked: Boolean) {
        switch.isChecked = checked
    }

    /** [listener] gets each change of the switch. */
    fun setListener(listener: CompoundButton.OnCheckedChangeListener?) {
        switch.setOnCheckedChangeListener(listener)
    }

    /** The switch itself. */
    fun mainCheckBox(): CompoundButton = switch
}
