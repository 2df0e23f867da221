/*
 * Runs EnumTransform's RemoteActionCompatParcelizer first, then disables the AppContext instance,
 * and returns the parent's result unchanged.
 */
package o

class ResettingTransform : EnumTransform() {
    override fun RemoteActionCompatParcelizer(intent: OAuthExpectationFailedException.write): ErrorResult {
        val result = super.RemoteActionCompatParcelizer(intent)
        AppContext.getInstance().setEnabled(false)
        return result
    }
}
