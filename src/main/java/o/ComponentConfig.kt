package o

/**
 * Configuration of a main screen component: as a panel of the screen, its [id] and the state
 * ([info]) the user set for it.
 */
class ComponentConfig private constructor(
    private val id: Int,
    private val state: PanelState?
) {

    /**
     * ID of the panel: panels of one ID are shown together; -1 for a component whose visibility
     * the panels' settings do not change.
     */
    fun id(): Int = id

    /**
     * How the panel shows as the user set it, null for a component that is no such panel.
     */
    fun info(): PanelState? = state

    companion object {

        /**
         * Configuration used by components that define none of their own.
         */
        @JvmStatic
        fun createDefault(): ComponentConfig = ComponentConfig(-1, null)

        /**
         * Configuration of a panel that defines its own: a panel set to hide by [hide] hides after
         * a while without use, other panels stay shown; without [hide] the default one.
         */
        @JvmStatic
        fun create(hide: PrefBoolean? = null): ComponentConfig = hide?.let {
            ComponentConfig(0, if (it.getValue()) PanelState.AUTO_HIDE else PanelState.VISIBLE)
        } ?: createDefault()
    }
}

/**
 * Configuration of a main screen panel: the panels name the [ComponentConfig] so.
 */
typealias PanelConfig = ComponentConfig
