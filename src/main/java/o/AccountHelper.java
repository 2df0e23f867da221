package o;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import o.AccountProvider.ProviderType;
import app.Logger4;

/**
 * Class that handles registration and authentication of account.
 */
public class AccountHelper {

    /**
     * Callback interface to be called during authentication.
     */
    public interface AuthCallback {

        /**
         * Authenticating succeeded.
         *
         * @param account the authenticated account
         */
        void onSuccess(AccountModel account);

        /**
         * Authenticating failed.
         *
         * @param code error code
         * @param message full description of the error, for debugging
         */
        void onFailed(int code, String message);

    }

    /**
     * Single instance of account helper.
     */
    private static AccountHelper sInstance;

    /**
     * List of providers.
     */
    private final List<AccountProvider> mProviders;

    public static AccountHelper getInstance() {
        if (sInstance == null) {
            // Both blocks lock on the same interned string literal, so creation and reset()
            // exclude each other.
            synchronized("AccountHelper") {
                if (sInstance == null) {
                    sInstance = new AccountHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * This method describes if helper is already initialized or not.
     *
     * @return {@code true} if helper is already initialized
     */
    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Destroy existing instance.
     */
    public static void reset() {
        synchronized("AccountHelper") {
            // After a reset the next getInstance() builds a new helper with new provider objects.
            sInstance = null;
        }
    }

    /**
     * Create all supported providers.
     */
    private AccountHelper() {
        // List order decides which provider wins in getProvider and which one gets the first
        // chance at an activity result.
        mProviders = new ArrayList<>();
        mProviders.add(new GoogleDriveProvider());
        mProviders.add(new FacebookProvider());
    }

    /**
     * Collect keys under which accounts of all providers are stored.
     */
    public void collectKeys(List<String> keysList) {
        for (AccountProvider provider : mProviders) {
            // Only seeds 0 and 1 are collected per provider. Accounts stored under other seeds are
            // not listed.
            keysList.add(provider.getKey(0));
            keysList.add(provider.getKey(1));
        }
    }

    /**
     * Gets the stored account for a particular provider.
     *
     * @param type the provider
     * @param seed the seed used for generating the key
     * @return the account, or {@code null} if there is none stored, or if
     *         {@code type} is null or unknown to the application
     */
    private AccountModel getStoredAccount(ProviderType type, int seed) {
        AccountProvider provider = getProvider(type);
        if (provider == null) {
            return null;
        } else {
            return provider.getStoredAccount(seed);
        }
    }

    /**
     * Initiate authentication for a particular account provider.
     *
     * @param activity the activity
     * @param type the provider
     * @param seed the seed used for generating the key
     * @param callback the callback to be called when authentication
     *        succeeded or failed
     * @param forceLogin If {@code true}, even if the user is connected already, they are still
     *        logged in explicitly.
     */
    public void authenticate(final BaseActivity activity, ProviderType type, int seed, AuthCallback callback, boolean forceLogin) {
        AccountProvider provider = getProvider(type);
        if (provider == null) {
            // A null or unregistered type is reported through the callback with code 11308 instead
            // of throwing.
            callback.onFailed(11308, "Unable to find provider for type:" + type);
            return;
        }
        // The stored account may already have its token cleared for age. doAuthenticate checks it
        // again before deciding whether to log in.
        AccountModel account = provider.getStoredAccount(seed);
        provider.doAuthenticate(activity, seed, account, callback, forceLogin);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        for (AccountProvider provider : mProviders) {
            // The first provider that claims the result stops the search; later providers never
            // see it.
            if (provider.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the authentication for a specific account.
     *
     * @param seed the seed used for generating the key
     * @param account the account
     * @param tokenOnly If {@code true}, only the token is removed, and the account is not
     *        removed from the stored data; if {@code false}, the account is
     *        removed from the stored data
     */
    public void clearAuthentication(int seed, AccountModel account, boolean tokenOnly) {
        if (account == null) {
            // A null account is only logged; nothing is cleared.
            Logger4.e(null, "AccountHelper", "clearAuthentication(), invalid account");
        } else {
            clearProviderAuthentication(account.getProvider(), seed, tokenOnly);
        }
    }

    /**
     * Clears the authentication for a particular account provider.
     *
     * @param type the provider
     * @param seed the seed used for generating the key
     * @param tokenOnly If {@code true}, only the token is removed, and the account is not
     *        removed from the stored data; if {@code false}, the account is
     *        removed from the stored data
     */
    public void clearProviderAuthentication(ProviderType type, int seed, boolean tokenOnly) {
        AccountProvider provider = getProvider(type);
        if (provider == null) {
            return;
        }
        provider.clearAccount(seed, tokenOnly);
    }

    /**
     * Gets the stored account.
     *
     * @param prefix the prefix of the parameter that stored the type of the
     *        account
     * @param seed the seed used for generating the key
     * @return the account, or {@code null} if no account is available, or {@code null} if
     *         the type has never been set, or the given type is unknown to this version
     *         of the application
     */
    public static AccountModel getAccount(String prefix, int seed) {
        // The preference under prefix holds a ProviderType name written by setAccount. An empty
        // value means no account was chosen.
        String value = AppSettings.INSTANCE.getString(prefix, "");
        //noinspection SimplifiableIfStatement
        if (!BaseValidator.isNotEmpty(value)) {
            return null;
        }
        // getStoredAccount returns null when the resolved type is null or has no provider.
        return AccountHelper.getInstance().getStoredAccount(TypeResolver.toEnum(AccountProvider.ProviderType.class, value), seed);
    }

    /**
     * Sets the stored account. This can be null to clear the stored account.
     *
     * @param prefix the prefix of the parameter that stored the type of the
     *        account
     * @param account the created account
     */
    public static void setAccount(String prefix, AccountModel account) {
        if (account == null) {
            // Clearing writes "", which getAccount reads back as "no account". It does not touch
            // the provider's stored account data.
            AppSettings.INSTANCE.setString(prefix, "");
        } else {
            AppSettings.INSTANCE.setString(prefix, account.getProvider().name());
        }
    }

    /**
     * Initiate authentication for the Google account provider, using seed {@code 1}.
     *
     * @param activity the activity
     * @param callback the callback to be called when authentication
     *        succeeded or failed
     */
    public void authenticate(BaseActivity activity, AuthCallback callback) {
        // Seed 1 selects the Google account stored under key suffix "_1".
        authenticate(activity, AccountProvider.ProviderType.GOOGLE_EXTERNAL, 1, callback, false);
    }

    /**
     * Gets the provider for the given type.
     *
     * @param type the provider
     * @return the provider, or {@code null} if {@code type} is null or unknown
     *         to the application
     */
    public AccountProvider getProvider(ProviderType type) {
        if (type == null) {
            Logger4.d("AccountHelper", "getProviderForType(null), invalid type");
            return null;
        }

        for (AccountProvider provider : mProviders) {
            // Providers are matched by enum identity. Two constants that share the same value
            // string still match different providers.
            if (provider.getProviderType() == type) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Adds the keys under which accounts are stored to the list of keys that a preferences
     * backup must leave out (see {@link #collectKeys(List)}).
     */
    public void addProtectedKeys(List<String> keysList) {
        collectKeys(keysList);
    }
}
