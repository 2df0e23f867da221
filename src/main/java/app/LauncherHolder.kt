/*
 * Holds an ActivityResultLauncher supplied later through setLauncher. launch and unregister
 * forward to it and throw IllegalStateException if setLauncher was never called.
 */
package app

import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityOptionsCompat

class LauncherHolder<I>( ){

    /**
     * Null until setLauncher; unregister does not clear it.
     */
    private var launcher: ActivityResultLauncher<I>? = null

    fun setLauncher(launcher: ActivityResultLauncher<I>) {
        this.launcher = launcher
    }

    fun launch(input: I, resultHandler: ActivityOptionsCompat?) {
        launcher?.let {
            it.launch(input, resultHandler)
        } ?: throw IllegalStateException("Launcher has not been initialized")
    }

    fun unregister() {
        launcher?.let {
            it.unregister()
        } ?: throw IllegalStateException("Launcher has not been initialized")
    }
}
