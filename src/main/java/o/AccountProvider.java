package o;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import app.FeatureFlags;
import app.Logger4;

/**
 * Extensible class for account authentication.
 */
public abstract class AccountProvider {

    /**
     * IDs of supported service providers.
     */
    public enum ProviderType {
        /**
         * Both Google constants carry the value "google". Storage keys and preferences use name(),
         * so the two stay separate there.
         */
        @Deprecated GOOGLE_INTERNAL("google"),
        FACEBOOK("facebook"),
        GOOGLE_EXTERNAL("google");

        private final String value;

        ProviderType(String value) {
            this.value = value;
        }
    }

    /**
     * Get provider type.
     *
     * @return  implemented type that should be valid for this provider.
     */
    protected abstract ProviderType getProviderType();

    /**
     * If this provider exists on current device, return {@code true}.
     *
     * @return {@code true} if provider is supported on this device
     */
    public boolean isSupported(int seed) throws IllegalAccessException, NoSuchFieldException {
        // The default is false; a provider must override this to report support.
        return false;
    }

    /**
     * Get maximum age of the account. If this time period has expired since previous login,
     * user will be asked to log in again.
     *
     * @return maximum age in milliseconds.
     */
    protected abstract long getAccountMaxAge();

    /**
     * Authenticate the account, using the stored account if it is still valid.
     *
     * @param activity main activity
     * @param seed the seed used for generating the key
     * @param existingAccount the account that has already been authenticated
     * @param callback callback; on success, the {@link
     *        AccountHelper.AuthCallback#onSuccess(AccountModel)} argument
     *        contains the newly authorized account
     * @param forceLogin whether to ask the user to log in even if a positive login is already
     *        in place; see {@link AccountHelper#authenticate(BaseActivity,
     *        AccountProvider.ProviderType, int, AccountHelper.AuthCallback, boolean)}
     */
    void doAuthenticate(
            final BaseActivity activity,
            final int seed,
            final AccountModel existingAccount,
            final AccountHelper.AuthCallback callback,
            boolean forceLogin) {

        if (FeatureFlags.INSTANCE.isDebugEnabled()) {
            Logger4.d("doAuthenticate(" + activity + ", "
                    + seed + ", " + existingAccount + ", " + callback + ", "
                    + forceLogin + ")");
        }

        // check if we have valid account first
        // and return positive result if yes
        if (existingAccount != null) {
            // This re-reads storage and needs the same ID and type plus a non-empty token. An
            // account past its max age has lost its token, so it falls through to a full login.
            AccountModel account = validateAccount(seed, existingAccount);

            if (FeatureFlags.INSTANCE.isDebugEnabled()) {
                Logger4.d("AccountProvider", "  after account validation:" + account);
            }

            // if we have valid account, return now
            if (account != null) {
                // A valid cached account returns at once; nothing is written back to storage.
                callback.onSuccess(account);
                return;
            }
        }

        // perform authentication
        performAuthentication(activity, seed, existingAccount, new AccountHelper.AuthCallback() {
            @Override
            public void onSuccess(AccountModel receivedAccount) {
                if (FeatureFlags.INSTANCE.isDebugEnabled()) {
                    Logger4.d("AccountProvider", "doAuthenticate(), onSuccess(" + receivedAccount + ")");
                }
                // The account is stored before the caller is notified, so a caller reading storage
                // in onSuccess sees the new account.
                setStoredAccount(seed, receivedAccount);

                callback.onSuccess(receivedAccount);

            }

            @Override
            public void onFailed(int code, String message) {
                if (FeatureFlags.INSTANCE.isDebugEnabled()) {
                    Logger4.d("AccountProvider", "doAuthenticate(), onFailed(" + code + ", " + message + ")");
                }
                callback.onFailed(code, message);
            }
        }, forceLogin);
    }

    /**
     * Clear stored account data.
     *
     * @param seed the seed used for generating the key
     * @param tokenOnly whether to  clear only the token of the account or all data
     */
    public void clearAccount(int seed, boolean tokenOnly) {
        AccountModel account = getStoredAccount(seed);
        // With tokenOnly, the profile is kept but the empty token makes the next validation fail.
        // When nothing is stored, there is nothing to change.
        if (tokenOnly) {
            if (account != null) {
                account.setToken("");
                setStoredAccount(seed, account);
            }
        } else {
            setStoredAccount(seed, null);
        }
    }

    /**
     * Initiate authentication.
     *
     * @param activity main activity
     * @param seed the seed used for generating the key
     * @param existingAccount the account that has already been authenticated
     * @param callback callback; on success, the {@link
     *        AccountHelper.AuthCallback#onSuccess(AccountModel)} argument
     *        contains the newly authorized account
     * @param forceLogin whether to ask the user to log in even if a positive login is already
     *        in place; see {@link AccountHelper#authenticate(BaseActivity,
     *        AccountProvider.ProviderType, int, AccountHelper.AuthCallback, boolean)}
     */
    protected abstract void performAuthentication(
            final BaseActivity activity,
            final int seed,
            final AccountModel existingAccount,
            final AccountHelper.AuthCallback callback,
            boolean forceLogin);

    /**
     * Handle activity result and do a required action if some item was/is missing.
     *
     * @param requestCode code of invoking activity
     * @param resultCode result of action
     * @param data data returned by the activity
     * @return {@code true} if result was handled by this provider
     */
    protected abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    private EncodedTextPreference getPreference(int seed) {
        // A new preference object is built per call, keyed by this provider's type and the seed.
        return new EncodedTextPreference(getKey(seed), "", "ACCOUNTS_SEED_PARAM");
    }

    /**
     * Get key for storing the account.
     *
     * @param seed the seed used for generating the key
     *
     * @return key for storing the account of this provider for the given
     *         seed
     */
    String getKey(int seed) {
        String key = "KEY_S_TYPE_" + getProviderType().name() + "_ACCOUNT";
        // Seed 0 has no suffix. For FACEBOOK, seed 0 gives "KEY_S_TYPE_FACEBOOK_ACCOUNT" and seed
        // 2 gives "KEY_S_TYPE_FACEBOOK_ACCOUNT_2".
        return (seed == 0) ? key : key + "_" + seed;
    }

    /**
     * Get stored authenticated account under provided key.
     *
     * @param seed the seed used for generating the key
     * @return the stored account, or {@code null} if not found
     */
    public AccountModel getStoredAccount(int seed) {
        // An empty preference makes fromJson return null, which is the "not found" result.
        AccountModel account = AccountModel.fromJson(getPreference(seed).resolveValue());

        // check age if account was loaded successfully
        if (account != null) {
            // With a max age of 3,600,000 ms, a record made 2 hours ago has its token cleared. A
            // time of 0 always counts as too old. Only the returned object loses its token;
            // storage keeps it.
            long age = System.currentTimeMillis() - account.getTime();
            if (age > getAccountMaxAge()) {
                // set for re-login
                Logger4.d("AccountProvider", "getStoredAccount(), account too old, invalid token");
                account.setToken("");
            }
        }

        return account;
    }

    /**
     * Get account stored under provided key and check that it matches the given account
     * and has a token.
     *
     * @param seed the seed used for generating the key
     * @param account the account that has already been authenticated
     * @return validated account or {@code null} if validation failed
     */
    private AccountModel validateAccount(int seed, AccountModel account) {
        AccountModel receivedAccount = getStoredAccount(seed);

        if (FeatureFlags.INSTANCE.isDebugEnabled()) {
            Logger4.d("AccountProvider", "validateAccount(" + seed + ", " + account +
                    "), stored account:" + receivedAccount);
        }

        // equals compares only ID and provider type, so a changed name or email still validates.
        if (receivedAccount != null
                && receivedAccount.equals(account)
                && BaseValidator.isNotEmpty(receivedAccount.getToken())) {
            if (FeatureFlags.INSTANCE.isDebugEnabled()) {
                Logger4.d("AccountProvider", "getStoredAccountValid(), valid cached account exists");
            }
            return receivedAccount;
        } else {
            if (FeatureFlags.INSTANCE.isDebugEnabled()) {
                Logger4.d("AccountProvider", "getStoredAccountValid(), NO valid cached account exists!");
            }
            return null;
        }
    }

    /**
     * Store the account, different per account type and seed.
     *
     * @param account account to store, or {@code null} to clear the stored one
     * @param seed seed value used for account
     */
    protected void setStoredAccount(int seed, AccountModel account) {
        if (FeatureFlags.INSTANCE.isDebugEnabled()) {
            Logger4.d("AccountProvider", "setStoredAccount(" + account + ")");
        }

        // store account to parameters
        EncodedTextPreference pref = getPreference(seed);
        if (account == null) {
            // Writing "" makes later reads return null.
            pref.write("");
        } else {
            pref.write(account.toJson());
        }
    }

    protected void dismissTokenDialog() {
        // Dismiss the token dialog on the UI thread
        Runnable uiRunnable = () -> Composite.getInstance().dismissDialog("DIALOG_TAG_GET_TOKEN");
        // Posting to the main looper lets this be called from any thread.
        new Handler(Looper.getMainLooper()).post(uiRunnable);
    }

    /**
     * Validate account against server.
     *
     * @param seed seed value
     * @param account the account that has already been authenticated
     * @param token token to validate against server
     * @param callback callback to return results
     */
    protected void validateGoogleAccountToken(
            final int seed,
            final AccountModel account,
            final String token,
            final AccountHelper.AuthCallback callback) {
        if (FeatureFlags.INSTANCE.isDebugEnabled()) {
            Logger4.d("AccountProvider", "validateGoogleAccountToken(" + seed + ", "
                    + account + ", ***, " + callback + ")");
        }

        TaskRunner gtw = new TaskRunner(new TaskCallback() {
            // These fields carry the results from execute() to onComplete().
            String userEmail = null;
            ValueMap userInfo;

            @Override
            public void doInBackground(TaskRunner g) {

                // obtain actual user info
                DetailExtractor wd = new DetailExtractor(
                        HttpMethod.GET,
                        "https://www.googleapis.com/oauth2/v1/userinfo?access_token=" + token);
                wd.setDebug(FeatureFlags.INSTANCE.isDebugEnabled());
                Detail wr = wd.execute();

                if (wr.isSuccess()) {
                    if (FeatureFlags.INSTANCE.isDebugEnabled()) {
                        Logger4.d("AccountProvider", "validateAuthenticatedAccount(), onSuccess()");
                    }
                    // convert HTTP output to JSON and check result
                    userInfo = JsonParser.INSTANCE.parse(wr.getBodyAsString());
                    // The email is taken only when the response has that key. Otherwise userEmail
                    // stays null and onComplete reports failure.
                    if (userInfo != null && userInfo.containsKey("email")) {
                        userEmail = String.valueOf(userInfo.get("email"));
                    }
                } else {
                    if (FeatureFlags.INSTANCE.isDebugEnabled()) {
                        Logger4.d("AccountProvider", "validateAuthenticatedAccount(), onFailed()");
                    }
                    wr.logError();
                }
                // The response is closed on both success and failure paths.
                wr.close();
            }

            @Override
            public void onPostExecute() {
                dismissTokenDialog();

                // validate final data to return result
                if (!BaseValidator.isNotEmpty(userEmail)) {
                    // On failure only the stored token is cleared and the profile kept. The
                    // callback gets code 11306 with an empty message.
                    clearAccount(seed, true);

                    ErrorLogger.INSTANCE.show(com.dradenia.locus.core.R.string.unable_to_load_your_profile, ErrorLogger.Duration.SHORT);
                    callback.onFailed(11306, "");
                    return;
                }

                // create clean account
                AccountModel finalResAccount = new AccountModel(account.getProvider(), userEmail);
                finalResAccount.setToken(token);
                finalResAccount.setEmail(userEmail);
                if (userInfo.containsKey("picture")) {
                    finalResAccount.setAvatarUrl(String.valueOf(userInfo.get("picture")));
                }
                // If the response has no name, String.valueOf turns a null value into the text
                // "null".
                finalResAccount.setName(String.valueOf((userInfo.get("name"))));
                // Stamping the current time restarts the max-age window checked in
                // getStoredAccount.
                finalResAccount.setTime(System.currentTimeMillis());

                callback.onSuccess(finalResAccount);
            }
        }, null);
        gtw.execute();
    }
}
