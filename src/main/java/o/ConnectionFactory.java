/*
 * Overrides a factory method so that each call builds a new Pz from the given context, looper and
 * arguments, casting the untyped argument to Pu.
 */
package o;

import android.content.Context;
import android.os.Looper;

final class ConnectionFactory extends MU.write {

    @Override
    public final MU.MediaDescriptionCompat read(final Context context, final Looper looper, final Pg clientSettings, final Object o, final Nm connectionCallbacks, final Nw connectionFailedListener) {
        return new Pz(context, looper, clientSettings, (Pu) o, connectionCallbacks, connectionFailedListener);
    }

}
