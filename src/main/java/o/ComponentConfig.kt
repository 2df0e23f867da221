package o

/**
 * Configuration of a main screen component.
 */
class ComponentConfig private constructor() {

    companion object {

        /**
         * Configuration used by components that define none of their own.
         */
        @JvmStatic
        fun createDefault(): ComponentConfig = ComponentConfig()

        /**
         * Configuration of a panel that defines its own.
         */
        @JvmStatic
        fun create(): ComponentConfig = ComponentConfig()
    }
}

/**
 * Configuration of a main screen panel: the panels name the [ComponentConfig] so.
 */
typealias PanelConfig = ComponentConfig
