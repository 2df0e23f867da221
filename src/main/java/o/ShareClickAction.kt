/*
 * Menu click action that passes the list's context to the app's share handler.
 */
package o

private class ShareClickAction(private val list: PrimitiveInlineList) : Function0<Unit> {
    override fun invoke() = share()

    private fun share() {
        AppContext3.getInstance().getShareHandler().share(list.requireContext(), 35)
    }
}
