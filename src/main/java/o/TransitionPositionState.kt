/*
 * Holds the Position a transition is applied to: scheduled timeouts replace it before running
 * their block, and applyFraction applies the transition's value at that fraction.
 */
package o

internal class TransitionPositionState(private val transition: Transition) : TouchInterceptor, Resolvable {
    private var position: Position = PositionFactory.create()

    fun setPosition(provider: Position) {
        position = provider
    }

    override suspend fun awaitTimeout(timeout: Timeout, block: suspend (Resolvable) -> Unit) {
        transition.scheduler().schedule(timeout) { provider ->
            setPosition(provider)
            block(this@TransitionPositionState)
        }
    }

    override fun applyFraction(f: Float) {
        transition.applyTo(position, transition.valueAt(f), Clock.now())
    }
}
