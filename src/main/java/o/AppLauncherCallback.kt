/*
 * Runs AppLauncher.launch with the held DetailActivity whenever the action runs.
 */
package o

class AppLauncherCallback internal constructor(
    private val activity: DetailActivity
) : Callbacks.Action {
    override fun run() {
        AppLauncher.launch(activity)
    }
}
