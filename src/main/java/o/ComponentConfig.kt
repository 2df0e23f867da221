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
    }
}
