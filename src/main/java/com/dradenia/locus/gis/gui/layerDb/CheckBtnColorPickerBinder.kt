package com.dradenia.locus.gis.gui.layerDb

import android.widget.CheckBox
import common.ColorPicker

object CheckBtnColorPickerBinder {

    /**
     * The picker is passed as a lambda and read only when the check state changes. The picker may
     * therefore be created after this call. Any previous listener on the check-box is replaced.
     */
    fun addCheckBtnColorPickerListener(checkBox: CheckBox,
                                       colorPicker: () -> ColorPicker,
                                       modelStateSetter: (Boolean) -> Unit) {
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            // enable or disable color picker
            colorPicker().isEnabled = isChecked

            // save new state to model
            modelStateSetter(isChecked)

            // skip the state-change animation of the check-box
            checkBox.jumpDrawablesToCurrentState()
        }
    }
}
