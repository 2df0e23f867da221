/*
 * Base for clients bound to a service interface T, taking the account and scopes from a
 * ClientSettings2. The constructors funnel into the last one, which adapts the listeners for the
 * superclass. It then stores the settings, the raw and possibly null account, and the validated
 * scope set. Subclasses may override expandScopes, but validation accepts only results drawn from
 * the scopes the settings already hold.
 */
package o;

import android.accounts.Account;
import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class GmsClient<T extends IInterface> extends BaseConnectionClient<T> implements Api.MediaDescriptionCompat {
    private final Account account;
    private final Set scopes;
    private final ClientSettings2 clientSettings;

    /**
     * Throws IllegalStateException if expandScopes returns any scope missing from the input; for
     * example, input {a, b} may become {a}, but {a, c} is rejected. This runs from the
     * constructor, so an override executes before subclass fields are set.
     */
    private final Set validateScopes(Set scopes) {
        Set<Scope> expandedScopes = expandScopes(scopes);

        for (Scope scope : expandedScopes) {
            if (!scopes.contains(scope)) {
                throw new IllegalStateException("Expanding scopes is not permitted, use implied scopes instead");
            }
        }

        return expandedScopes;
    }

    @Override
    public Set<Scope> MediaDescriptionCompat() {
        // This depends on requiresScopeExpansion from the superclass. When that is false, callers
        // get an empty set even though scopes are held.
        return this.requiresScopeExpansion() ? this.scopes : Collections.emptySet();
    }

    @Deprecated
    protected GmsClient(Context context, Looper looper, int clientId, ClientSettings2 clientSettings, LoaderFactory.ConnectionCallbacks connectionCallbacks, LoaderFactory.OnConnectionFailed connectionFailedListener) {
        // The casts require the callbacks to also implement ConnectionListener and
        // ConnectionFailedListener, or a ClassCastException follows.
        this(context, looper, clientId, clientSettings, (ConnectionListener)connectionCallbacks, (ConnectionFailedListener)connectionFailedListener);
    }

    protected GmsClient(Context context, Looper looper, int clientId, ClientSettings2 clientSettings, ConnectionListener connectionListener, ConnectionFailedListener connectionFailedListener) {
        // This constructor rejects null listeners. The last constructor accepts null and passes
        // null in place of an adapter.
        this(context, looper, ConnectionSupervisor.getInstance(context), ApiAvailability.getInstance(), clientId, clientSettings, Preconditions.checkNotNull(connectionListener), Preconditions.checkNotNull(connectionFailedListener));
    }

    protected GmsClient(Context context, Looper looper, ConnectionSupervisor supervisor, ApiAvailability apiAvailability, int clientId, ClientSettings2 clientSettings, ConnectionListener connectionListener, ConnectionFailedListener connectionFailedListener) {
        super(context, looper, supervisor, apiAvailability, clientId, connectionListener == null ? null : new BundleCallbackAdapter(connectionListener), connectionFailedListener == null ? null : new ConnectionFailedForwarder(connectionFailedListener), clientSettings.getContextName());
        this.clientSettings = clientSettings;
        this.account = clientSettings.getRawAccount();
        // Validates the precomputed union, so per-API scopes are checked as well.
        this.scopes = this.validateScopes(clientSettings.getAllScopes());
    }

    @Override
    public final Account getAccount() {
        return this.account;
    }

    @Override
    protected final Executor getExecutor() {
        return null;
    }

    protected Set<Scope> expandScopes(Set<Scope> scopes) {
        return scopes;
    }

    protected final ClientSettings2 getClientSettings() {
        return this.clientSettings;
    }

    @Override
    protected final Set<Scope> getRequiredScopes() {
        return this.scopes;
    }
}
