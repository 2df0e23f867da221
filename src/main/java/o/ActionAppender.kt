package o

/**
 * Adds the template of the session's [Session.trimStart] to the list when it is present.
 * @return True if an action was added, false otherwise.
 */
internal class ActionAppender(
    private val session: Session,
) : (MutableList<Template>) -> Boolean {
    override fun invoke(actions: MutableList<Template>): Boolean {
        // A null trimStart leaves the list unchanged.
        return if (session.trimStart != null) {
            actions.add(session.trimStart!!.toTemplate())
            true
        } else {
            false
        }
    }
}
