/*
 * Adapts a launcher holder to the launcher base class by forwarding launches to it; unregister
 * always throws UnsupportedOperationException.
 */
package o

class LauncherWrapper<I, O>(
    private val registry: LauncherHolder<I>,
    private val contract: ValueHolder<out Contract<I, O>>
) : LauncherBase<I>() {

    override fun launch(input: I, options: PublicKeyCredentialType?) {
        registry.launch(input, options)
    }

    override fun unregister() {
        throw UnsupportedOperationException(
            "Registration is automatically handled by rememberLauncherForActivityResult"
        )
    }
}
