/*
 * Builds the sign-in client for SignIn.API. It takes the options object as an AccountPolicy, then
 * builds a SignInClientImpl from the client settings and a Bundle made from those same settings.
 * The two connection callbacks pass through unchanged.
 */
package o;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

final class SignInClientFactory extends Api.ClientBuilder
{
    @Override
    public final Api.Client buildClient(final Context context, final Looper looper, final ClientSettings2 clientSettings2, final Object o, final LoaderFactory.ConnectionCallbacks connectionCallbacks, final LoaderFactory.ConnectionFailedListener connectionFailedListener) {
        // Fails fast if the options are of the wrong type
        final AccountPolicy accountPolicy = (AccountPolicy)o;
        // The Bundle is derived from the same settings object that is passed as the fourth
        // argument below.
        final Bundle bundle = SignInClientImpl.createBundle(clientSettings2);
        return new SignInClientImpl(context, looper, true, clientSettings2, bundle, connectionCallbacks, connectionFailedListener);
    }
}
