package o

/**
 * Listener that [FileResolver] keeps in the [ListenerRegistry] while it is registered; a change
 * asks no work of it.
 */
object ResolverListener : RegistryListener {

    val instance: ResolverListener
        get() = this

    override fun onChanged() {}
}
