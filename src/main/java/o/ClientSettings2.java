/*
 * Holds the account, scope sets, package and context names and account policy that a client is
 * built with, and little of it changes after construction. The constructor turns null inputs into
 * empty collections or defaults. It also computes the union of the base scopes and every per-API
 * scope set once; getAllScopes returns that union, and getScopes(api) builds a per-API union on
 * demand. The nested Builder gathers the account, scopes and names, then calls the constructor
 * with no per-API scopes, client id 0 and no view. Only pendingRequestId can change after
 * construction.
 */
package o;

import android.accounts.Account;
import android.view.View;

import com.google.android.gms.common.api.Scope;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ClientSettings2 {
    private final Account account;
    private final Set scopes;
    private final Set allScopes;
    private final Map clientScopes;
    private final String packageName;
    private final String contextName;
    private final AccountPolicy policy;
    private final int clientId;
    private final View view;
    /**
     * The only mutable field. It stays null until setPendingRequestId is called.
     */
    private Integer pendingRequestId;
    /**
     * When no account was given, each call returns a new Account with a fixed name and type rather
     * than null. getRawAccount still exposes the null.
     */
    public Account getAccount() {
        if (this.account != null) {
            return this.account;
        } else {
            return new Account("<<default account>>", "com.google");
        }
    }

    @Deprecated
    public String getAccountName() {
        if (this.account != null) {
            return this.account.name;
        } else {
            return null;
        }
    }

    /**
     * With no entry for api, or an empty one, this returns the shared unmodifiable base set
     * itself. Otherwise it returns a fresh mutable HashSet of the base plus per-API scopes; for
     * example, base {a} and entry {b} give {a, b}.
     */
    public Set<Scope> getScopes(Api<?> api) {
        SetContainer scopeContainer = (SetContainer) clientScopes.get(api);
        Object locScopes;
        if (scopeContainer != null && !scopeContainer.scopes.isEmpty()) {
            locScopes = new HashSet(scopes);
            ((HashSet) locScopes).addAll(scopeContainer.scopes);
        } else {
            locScopes = scopes;
        }

        return (Set)locScopes;
    }

    public ClientSettings2(Account account, Set scopes, Map clientScopes, int clientId, View view, String packageName, String contextName, AccountPolicy policy, boolean populateOAuthScopes) {
        this.account = account;
        // unmodifiableSet wraps the caller's set without copying it, so later changes to that set
        // show through scopes.
        this.scopes = scopes == null ? Collections.emptySet() : Collections.unmodifiableSet(scopes);
        if (clientScopes == null) {
            clientScopes = Collections.emptyMap();
        }

        this.clientScopes = clientScopes;
        this.view = view;
        this.clientId = clientId;
        this.packageName = packageName;
        this.contextName = contextName;
        this.policy = policy == null ? AccountPolicy.DEFAULT : policy;
        // allScopes is fixed here. For example, base {a} with per-API sets {b} and {a, c} gives
        // {a, b, c}. Scopes added to the per-API containers afterwards are not reflected.
        Set locScopes = new HashSet(this.scopes);

        for(Object scopeContainer : this.clientScopes.values()) {
            locScopes.addAll(((SetContainer) scopeContainer).scopes);
        }

        this.allScopes = Collections.unmodifiableSet(locScopes);
    }

    public Set<Scope> getAllScopes() {
        return this.allScopes;
    }

    public final void setPendingRequestId(Integer id) {
        this.pendingRequestId = id;
    }

    public final Integer getPendingRequestId() {
        return this.pendingRequestId;
    }

    public Set<Scope> getScopes() {
        return this.scopes;
    }

    public final String getContextName() {
        return this.contextName;
    }

    public final AccountPolicy getPolicy() {
        return this.policy;
    }


    public static final class Builder {
        private Account account;
        /**
         * addScopes creates this lazily. If addScopes is never called it stays null, and the
         * constructor turns it into an empty set.
         */
        private CompactSet scopes;
        private String packageName;
        private String contextName;
        private AccountPolicy policy;
        public Builder() {
            // No setter changes this, so every ClientSettings2 built here gets DEFAULT.
            this.policy = AccountPolicy.DEFAULT;
        }


        public final Builder addScopes(Collection scopes) {
            if (this.scopes == null) {
                this.scopes = new CompactSet<>();
            }

            // Scopes accumulate across calls rather than replacing earlier ones.
            this.scopes.addAll(scopes);
            return this;
        }

        public ClientSettings2 build() {
            // The builder's own set is passed in and wrapped without copying. Calling addScopes
            // after build therefore changes the built object's scopes, though not its allScopes.
            return new ClientSettings2(this.account, this.scopes, null, 0, null, this.packageName, this.contextName, this.policy, false);
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;

            return this;
        }

        public final Builder setAccount(Account account) {
            this.account = account;

            return this;
        }

        public final Builder setContextName(String contextName) {
            this.contextName = contextName;

            return this;
        }
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Unlike getAccount, this returns null when no account was given.
     */
    public Account getRawAccount() {
        return this.account;
    }
}
