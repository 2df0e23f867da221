/*
 * Signs a user in through the Facebook SDK login manager and turns the result into a stored
 * account. performAuthentication registers a login callback, then requests the profile and email
 * permissions. On success the token is checked against the Graph API on a background task, and the
 * caller's AuthCallback only gets onSuccess once a valid email comes back; each failure path
 * reports its own numeric code, and some also clear the session. Activity results reach the SDK
 * through a shared, lazily created ActivityResultHandler2, and getStoredAccount refreshes the
 * cached account's name and avatar from the current Profile once it has loaded.
 */
package o;

import android.net.Uri;

import com.dradenia.locus.core.R;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.FeatureFlags;
import app.Logger4;

public class FacebookProvider extends AccountProvider {

    /**
     * Get shared ActivityResultHandler2 instance, created on first use.
     *
     * @return ActivityResultHandler2 instance
     */
    public static ActivityResultHandler2 getInstance() {
        // Created on the first call and reused afterwards, so the handler passed to login() is the
        // same one that later receives activity results in handleActivityResult().
        if (instance == null) {
            instance = ActivityResultHandler2.DEFAULT.create();
        }

        return instance;
    }

    /**
     * Start new login process.
     */
    @Override
    protected void performAuthentication(BaseActivity context, final int requestCode, final AccountModel account,
            final AccountHelper.AuthCallback callback, boolean interactive) {

        if (FeatureFlags.LOGGING.isEnabled()) Logger4.d(TAG, "doAuthenticate(" + context + ", " + account + ", " + callback + ", " + interactive + ")");

        // create listener
        OperationCallback2<LoginResult> loginCallback = new OperationCallback2<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                onLoginSuccess(result);
            }

            public void onLoginSuccess(LoginResult result) {
                // login was successful, validate the account
                if (FeatureFlags.LOGGING.isEnabled()) Logger4.d(TAG, "Callback, onSuccess(" + result +
                        "), userId:" + result.getAccessToken().getUserId());

                // create basic user information
                AccountModel acc = new AccountModel(ProviderType.FACEBOOK,
                        result.getAccessToken().getUserId());
                // The token is taken from the SDK's current access token rather than from the
                // result; validateAuthenticatedAccount later sends it as the access_token
                // parameter.
                acc.setToken(AccessToken.getCurrentAccessToken().getToken());

                // validate authenticated account
                validateAuthenticatedAccount(requestCode, acc, callback);
            }

            @Override
            public void onCancel() {
                if (FeatureFlags.LOGGING.isEnabled()) Logger4.d(TAG, "Callback, onCancel()");

                // Cancellation only reports failure; unlike onError it does not call clearAccount,
                // so the SDK session is left as it is.
                callback.onFailed(11302, "Canceled");
            }

            @Override
            public void onError(FacebookException e) {
                Logger4.w(e, TAG, "onError(" + e + ")");

                // The caller hears of the error first; clearAccount then drops the SDK session and
                // is passed true for clearJustCache.
                callback.onFailed(11304, e.getMessage());

                // logout
                clearAccount(requestCode, true);
            }
        };

        // start callback
        FacebookSupport.INSTANCE.getManager().login(getInstance(), loginCallback);

        // request permissions
        List<String> permissions = new ArrayList<String>();
        // The permission names are written as one comma-separated string and split, giving a list
        // of two entries.
        Collections.addAll(permissions, "public_profile,email".split(","));
        // Permissions are requested only after login() has registered loginCallback, so the
        // outcome of this request is delivered to that callback.
        FacebookSupport.INSTANCE.getManager().requestPermissions(context, permissions);
    }

    @Override
    protected ProviderType getProviderType() {
        return ProviderType.FACEBOOK;
    }


    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // pass to Facebook support
        if (getInstance() != null) {
            // Whatever the shared handler reports is returned; since getInstance() creates the
            // handler when missing, the false below is reached only if create() gave null.
            return getInstance().onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    @Override
    public AccountModel getStoredAccount(int requestCode) {
        // get general account if exists
        AccountModel acc = super.getStoredAccount(requestCode);
        // With nothing stored for this request code the Profile is not consulted at all.
        if (acc == null) {
            if (FeatureFlags.LOGGING.isEnabled()) Logger4.d(TAG, "getStoredAccount(), no valid account");
            return null;
        }

        // get user profile, if ready
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            if (FeatureFlags.LOGGING.isEnabled()) Logger4.d(TAG, "getStoredAccount(), user Profile not yet loaded");
            // Until the SDK has loaded the Profile, the stored account is returned unchanged and
            // is not written back.
            return acc;
        }

        // adjust user profile information
        if (!acc.getId().equals(profile.getId())) {
            // A Profile for another user makes this return null, while the stored account itself
            // is left untouched.
            Logger4.w(TAG, "getStoredAccount(), id's do not match:" + acc.getId() + ", " + profile.getId());
            return null;
        }
        acc.setName(profile.getName());

        // icon size is computed by a method looked up at runtime
        float size;
        try {
            // The pixel size comes from a static read(float) method looked up by name and called
            // with 64; the Float result is truncated to an int below.
            size = (Float) Class.forName("o.access$300").getMethod("read", float.class)
                    .invoke(null, 64.0F);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            // A failure inside read() arrives wrapped by reflection, so its cause is unwrapped and
            // rethrown unchecked; a Throwable without a cause is rethrown itself.
            throw sneakyThrow(cause != null ? cause : e);
        }
        int s = (int) size;
        // The same truncated value is used for width and height, so a square picture is requested.
        Uri iconUri = profile.getProfilePictureUri(s, s);
        acc.setAvatarUrl(iconUri.toString());
        // The time is refreshed and the account saved, so the next read returns the profile name
        // and avatar without another lookup.
        acc.setTime(System.currentTimeMillis());

        // pass back updated object
        setStoredAccount(requestCode, acc);
        return acc;
    }

    @Override
    protected long getAccountMaxAge() {
        return Long.MAX_VALUE;
    }

    @Override
    public void clearAccount(int requestCode, boolean clearJustCache) {
        // clear Facebook session
        FacebookSupport.INSTANCE.getManager().clear();

        // pass to super
        super.clearAccount(requestCode, clearJustCache);
    }

    /**
     * Load information about authenticated user account.
     *
     * @param requestCode   request code to determine what account will be processed
     * @param account  reference account
     * @param callback      callback listener
     */
    private void validateAuthenticatedAccount(final int requestCode, final AccountModel account,
            final AccountHelper.AuthCallback callback) {

        if (FeatureFlags.LOGGING.isEnabled()) Logger4.d(TAG, "validateAuthenticatedAccount(" + account + ", " + callback + ")");

        // create task
        TaskCallback task = new TaskCallback() {

            // Written by doInBackground and read by onPostExecute; both stay null when the request
            // fails or the body does not parse, and userEmail also stays null when the response
            // has no email field.
            private ValueMap userInfo = null;
            private String userEmail = null;

            @Override
            public void doInBackground(TaskRunner taskRunner) {

                // prepare and execute the Facebook request
                DetailExtractor req = new DetailExtractor(HttpMethod.GET, "https://graph.facebook.com/v2.7/me");
                req.setDebug(FeatureFlags.LOGGING.isEnabled());
                req.addParam("access_token", account.getToken());
                // Only id, name and email are asked for; name is read back in onPostExecute and
                // email decides the outcome.
                req.addParam("fields", "id,name,email");
                // The response is closed after either branch below, and its body has already been
                // read by then.
                Detail hd = req.execute();

                // check for possible errors
                if (hd.isSuccess()) {
                    if (FeatureFlags.LOGGING.isEnabled()) Logger4.d(TAG, "validateAuthenticatedAccount(), onSuccess()");

                    // obtain response body
                    userInfo = (ValueMap) JsonParser.INSTANCE.parse(hd.getBodyAsString());

                    // extract account information
                    if (userInfo != null) {
                        if (userInfo.containsKey("email")) {
                            userEmail = String.valueOf(userInfo.get("email"));
                        }
                    }
                } else {
                    if (FeatureFlags.LOGGING.isEnabled()) Logger4.d(TAG, "validateAuthenticatedAccount(), onFailed()");
                    hd.logError();
                }

                // close request
                hd.close();
            }

            @Override
            public void onPostExecute() {
                if (FeatureFlags.LOGGING.isEnabled()) {
                    Logger4.d(TAG, "onPostExecute(), userInfo:" + userInfo + ", userEmail:" + userEmail + ")");
                    UserInfoCache.INSTANCE.save(userInfo);
                }

                // onFinished() runs before the callback is told the outcome.
                onFinished();

                // check for email validity
                if (EmailValidator.isValid(userEmail)) {
                    // email is valid
                    account.setEmail(userEmail);
                    // userEmail is only ever set from a parsed userInfo, so userInfo is present
                    // whenever an email was found.
                    account.setName(String.valueOf(userInfo.get("name")));
                    account.setTime(System.currentTimeMillis());
                    callback.onSuccess(account);
                    return;
                }

                // no valid email or no user information: logout and report failure
                if (userInfo != null) {
                    // A parsed response without a usable email is reported with code 11309 and a
                    // long message naming the provider.
                    clearAccount(requestCode, true);
                    String localName = ResourceUtils.INSTANCE.getString(R.string.facebook);
                    ErrorLogger.INSTANCE.show(
                            ResourceUtils.INSTANCE.getString(R.string.unable_to_load_email_address_X, localName),
                            ErrorLogger.Duration.LONG);
                    callback.onFailed(11309, "");

                } else {
                    // No parsed response at all, whether from a failed request or an unparsable
                    // body, is reported with code 11306 and a short message.
                    clearAccount(requestCode, true);
                    ErrorLogger.INSTANCE.show(R.string.unable_to_load_your_profile, ErrorLogger.Duration.SHORT);
                    callback.onFailed(11306, "");
                }
            }
        };

        // execute task in background
        new TaskRunner(task, null).execute();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked Throwable leave a method that declares none, and
        // the RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    final static String TAG = "ProviderFacebook";
    private static ActivityResultHandler2 instance;
}
