/*
 * Returns a new DefaultTransitionProvider on every create call.
 */
package o

object TransitionFactory  {
    fun create(): TransitionProvider {
        return DefaultTransitionProvider()
    }
}
