package o

import com.dradenia.locus.features.mainActivity.components.MacBase

/**
 * Gives the panels (components) of the main screen.
 */
interface PanelProvider {

    /**
     * Adds the screen's panels to [panels], in the order they are laid out.
     */
    fun fillPanels(panels: MutableList<MacBase>)
}
