/*
 * Wraps a call to client.IconCompatParcelizer() as a no-argument function.
 */
package o

class RefreshLambda(private val client: setWebChromeClient) : Function0<Unit> {
    override fun invoke() {
        client.IconCompatParcelizer()
    }
}
