package o

import androidx.core.app.ActivityOptionsCompat

/**
 * A launcher that takes an input of type [I].
 *
 * @param I type of the input required to launch.
 */
abstract class LauncherBase<I> {
    /**
     * Launches with the given input and no options.
     *
     * @param input the input required to launch.
     */
    open fun launch(input: I) {
        // Passes null options, so subclasses only implement the two-argument launch.
        launch(input, null)
    }

    /**
     * Launches with the given input and options.
     *
     * @param input the input required to launch.
     * @param options optional launch options.
     */
    abstract fun launch(input: I, options: ActivityOptionsCompat?)

    /**
     * Unregisters this launcher.
     */
    abstract fun unregister()
}
