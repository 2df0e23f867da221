/*
 * Runs an OAuth 1.0 login whose keys, endpoints and preference names come from subclass hooks. A
 * first call with no verifier either loads a saved token pair from Preferences or fetches a
 * request token and opens the authorization URL in a browser. A later call with the verifier
 * exchanges it for an access token, stores the pair and re-enters itself to load it. handleIntent
 * sends an incoming VIEW intent to the authorizer matching its URL, passing the oauth_verifier
 * query parameter.
 */
package o;

import android.content.Intent;

public abstract class OAuthAuthorizer {
    /**
     * Set once a stored token pair is loaded into the consumer and cleared on any exception, so
     * the next authorize call runs the flow again.
     */
    private boolean authorized;
    private Callback callback;
    /**
     * Created lazily together with token by initConsumerAndToken, then reused for every later
     * request.
     */
    private OAuthConsumer consumer = null;
    private OAuthToken token = null;

    protected abstract String getCallbackUrl();

    protected abstract String getConsumerKey();

    protected abstract String getConsumerSecret();

    protected abstract String getRequestTokenUrl();

    /**
     * A non-null, non-empty result is sent as oauth_timestamp on both the request-token and
     * access-token calls; otherwise the plain calls are made.
     */
    protected String getTimestamp() {
        return "";
    }

    protected abstract String getTokenPrefKey();

    protected abstract String getTokenSecretPrefKey();

    protected abstract String getAuthorizeUrl();

    protected abstract String getAccessTokenUrl();

    /**
     * With inContext true the flow runs on the calling thread; otherwise it is launched through
     * TaskLauncher with the current context and yields NoResult.
     */
    public void authorize(final String verifier, boolean inContext) {
        if (inContext) {
            authorize(verifier);
        } else {
            TaskLauncher.INSTANCE.launch(CurrentContext.get(), () -> {
                authorize(verifier);
                return NoResult.INSTANCE;
            });
        }
    }

    /**
     * Returns true only on the call that creates the consumer and token. authorize uses this to
     * tell a fresh instance from one that may already hold a request token.
     */
    private boolean initConsumerAndToken() {
        if (this.consumer == null) {
            this.consumer = new OAuthConsumer(getConsumerKey(), getConsumerSecret());
            HttpClientConfig.Builder clientBuilder = HttpClients.INSTANCE.getDefault().newBuilder();
            this.token = new OAuthToken(getRequestTokenUrl(), getAccessTokenUrl(), getAuthorizeUrl(), clientBuilder.build());
            return true;
        }
        return false;
    }

    /**
     * Nothing runs once the consumer exists and authorized is set. Both preference values must be
     * non-empty to count as a stored login; if only one half is present, the network steps run.
     */
    private void authorize(String verifier) {
        String createVerificationUrl;
        try {
            if (this.consumer == null || !this.authorized) {
                boolean initConsumerAndToken = initConsumerAndToken();
                String key = Preferences.INSTANCE.getString(getTokenPrefKey(), "");
                String key2 = Preferences.INSTANCE.getString(getTokenSecretPrefKey(), "");
                if (key.length() > 0 && key2.length() > 0) {
                    this.consumer.setTokenWithSecret(key, key2);
                    this.authorized = true;
                    if (this.callback == null) {
                        return;
                    }
                    return;
                }
                // A null verifier starts the login; without connectivity the user is told, and no
                // request is made.
                if (verifier == null) {
                    if (!Connectivity.INSTANCE.isAvailable()) {
                        UserNotifier.INSTANCE.showNoConnection();
                        return;
                    }
                    String timestamp = getTimestamp();
                    if (timestamp != null && timestamp.length() > 0) {
                        createVerificationUrl = this.token.retrieveRequestToken(this.consumer, getCallbackUrl(), "oauth_timestamp", timestamp);
                    } else {
                        createVerificationUrl = this.token.retrieveRequestToken(this.consumer, getCallbackUrl());
                    }
                    String normalize = normalize(createVerificationUrl);
                    // The browser is opened through UiDispatcher because this method may be
                    // running inside a TaskLauncher task.
                    UiDispatcher.INSTANCE.post(() -> {
                        WebBrowser.INSTANCE.openUrl(CurrentContext.get(), normalize);
                        return NoResult.INSTANCE;
                    });
                    return;
                }
                // With a verifier, a consumer created on this very call has never requested a
                // token, so no access-token exchange is attempted.
                if (initConsumerAndToken) {
                    if (this.callback != null) {
                        return;
                    }
                } else {
                    String timestamp2 = getTimestamp();
                    if (timestamp2 != null && timestamp2.length() > 0) {
                        this.token.retrieveAccessToken(this.consumer, verifier, "oauth_timestamp", timestamp2);
                    } else {
                        this.token.retrieveAccessToken(this.consumer, verifier);
                    }
                    // Saves the access token pair. The recursive call with null then finds it in
                    // Preferences and marks the instance authorized before the user is returned to
                    // the app.
                    Preferences.INSTANCE.putString(getTokenPrefKey(), this.consumer.getToken());
                    Preferences.INSTANCE.putString(getTokenSecretPrefKey(), this.consumer.getTokenSecret());
                    String str2 = ResourceUtils.get(com.dradenia.locus.core.R.string.login_valid) + "\n\n" + ResourceUtils.get(com.dradenia.locus.core.R.string.close_browser_to_return);
                    UserNotifier.INSTANCE.showMessage(str2);
                    authorize((String) null);
                    AppNavigator.INSTANCE.returnToApp(CurrentContext.get());
                    return;
                }
            }
        } catch (Exception e) {
            // Each failure is logged and reported with the verifier in the context string, and
            // authorized is reset.
            ErrorLog.log(e, "authorize(" + verifier + ")");
            UserNotifier.INSTANCE.reportError(11105, "authorize(" + verifier + ")", e);
            this.authorized = false;
        }
    }

    // Returns the authorization URL unchanged.
    private String normalize(String str) {
        return str;
    }

    public interface Callback {
    }

    // Handles a VIEW intent that carries the OAuth verifier back to the app.
    public static boolean handleIntent(Intent intent) {
        // Null intents, non-VIEW actions and empty data are rejected.
        if (intent == null || !StringUtils.isNotEmpty(intent.getAction()) || !intent.getAction().equals("android.intent.action.VIEW")) {
            return false;
        }
        String dataString = intent.getDataString();
        if (!StringUtils.isNotEmpty(dataString)) {
            return false;
        }
        OAuthAuthorizer fromUrl = fromUrl(dataString);
        if (fromUrl != null && intent.getData() != null) {
            // A URL without oauth_verifier passes null, which restarts the login at the
            // request-token step; the flow runs as a launched task.
            fromUrl.authorize(intent.getData().getQueryParameter("oauth_verifier"), false);
            return true;
        }
        return false;
    }

    /**
     * A null or empty URL gives null; otherwise the app's authorizer registry does the lookup,
     * which may also return null.
     */
    public static OAuthAuthorizer fromUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        return AppContext.getInstance().getAuthorizers().findForUrl(url);
    }
}
