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

    /** Title of the switch (its text); kept for [build] while the layout has no switch. */
    fun setTitle(@androidx.annotation.StringRes title: Int) {
        this.title = title
        (switch ?: root as? CompoundButton ?: root.findViewById<CompoundButton?>(R.id.switch_on_off))?.setText(title)
    }

    private var title = 0

    /**
     * Makes the switch row when the layout has none: a switch above [root], in its parent, so it
     * stays shown while [root] is hidden.
     */
    fun build() {
        if ((root as? CompoundButton ?: root.findViewById<CompoundButton?>(R.id.switch_on_off)) != null) {
            bindViews()
            return
        }
        val made = androidx.appcompat.widget.SwitchCompat(root.context)
        made.id = R.id.switch_on_off
        if (title != 0) made.setText(title)
        val parent = root.parent as android.view.ViewGroup
        parent.addView(made, parent.indexOfChild(root))
        switch = made
    }

    /** The switch takes taps while enabled. */
    var isEnabled: Boolean
        get() = getSwitch().isEnabled
        set(value) {
            getSwitch().isEnabled = value
        }

    /** Makes the switch row (same as [build]). */
    fun init() = build()

    /** The switch takes taps ([enabled]). */
    fun update(enabled: Boolean) {
        isEnabled = enabled
    }

    /** Same as [setOn]. */
    fun setChecked(checked: Boolean) = setOn(checked)

    /** Same as [isOn]. */
    val isChecked: Boolean
        get() = isOn()

    /** State as a number: 1 on, 0 off. */
    fun getValue(): Int = if (isOn()) 1 else 0

    /** Elevation of the row (lifted above content scrolled under it). */
    fun setElevation(elevation: Float) {
        root.elevation = elevation
    }

    /** Visibility of the row. */
    var visibility: Int
        get() = root.visibility
        set(value) {
            root.visibility = value
        }
}
