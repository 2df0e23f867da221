package common

import android.view.View
import android.widget.CompoundButton
import com.dradenia.locus.core.R

/**
 * On/off switch of a settings dialog: the switch ([R.id.switch_on_off]) in [root], or [root]
 * itself when it is the switch.
 */
class SwitchWrapper(private val root: View) {

    private var switch: CompoundButton? = null

    /** Finds the switch in the layout. */
    fun bindViews() {
        switch = root as? CompoundButton ?: root.findViewById(R.id.switch_on_off)
    }

    /** The switch (found on first use). */
    fun getSwitch(): CompoundButton {
        if (switch == null) {
            bindViews()
        }
        return switch!!
    }

    fun setOn(on: Boolean) {
        getSwitch().isChecked = on
    }

    fun isOn(): Boolean = getSwitch().isChecked

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        getSwitch().setOnCheckedChangeListener(listener)
    }
}
