package o

import com.dradenia.locus.utils.graphics.icons.ChooseIconDialog

/**
 * Receives the icon picked in the icon chooser ([ChooseIconDialog]).
 */
interface IconPickListener {

    fun onIconPicked(icon: ChooseIconDialog.SelectedIcon)
}
