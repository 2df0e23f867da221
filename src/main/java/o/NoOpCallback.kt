/*
 * Callback that ignores the answer, for showMapSelection calls needing no follow-up.
 */
package o

internal object NoOpCallback : (Boolean) -> Unit {

    override fun invoke(value: Boolean) {
    }
}
