package app

class LauncherHolder<I>( ){

    private var launcher: ResultLauncher<I>? = null

    fun setLauncher(launcher: ResultLauncher<I>) {
        this.launcher = launcher
    }

    /**
     * Throws IllegalStateException until setLauncher has been called. A later setLauncher replaces
     * the earlier launcher.
     */
    fun launch(input: I, resultHandler: PublicKeyCredentialType) {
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
