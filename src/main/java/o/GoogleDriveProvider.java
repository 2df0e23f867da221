/*
 * Obtains a Google OAuth token through the shared GoogleOAuthConfig and keeps it in this
 * provider's stored account. performAuthentication optionally adds the Drive scope and runs the
 * login. On success it hands the fresh token to validateGoogleAccountToken together with a
 * placeholder account. isSupported copies a current token into the stored account, and clearing
 * the account also clears the OAuth configuration.
 */
package o;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

/**
 * Account provider that obtains Google Drive authorization for external use.
 */
public class GoogleDriveProvider extends AccountProvider {
    private final GoogleOAuthConfig oauthConfig = GoogleOAuthConfig.getInstance();

    @Override
    protected ProviderType getProviderType() {
        return ProviderType.GOOGLE_EXTERNAL;
    }

    @Override
    protected void performAuthentication(
            BaseActivity ctx, final int scopeFlag, final AccountModel account, final AccountHelper.AuthCallback callback, boolean interactive) {

        // Only scopeFlag 1 adds the Drive scope; any other value logs in with the scopes already
        // configured.
        if (scopeFlag == 1) {
            oauthConfig.addScope("https://www.googleapis.com/auth/drive");
        }

        // An interactive request runs asynchronously with a dialog; a non-interactive one runs
        // asynchronously without it.
        oauthConfig.login(new GoogleAuth.Callback() {
            @Override
            public void onAuthSuccess() {
                // The real id is not known yet, so a placeholder id is used and the token is
                // passed separately for validation.
                AccountModel account = new AccountModel(ProviderType.GOOGLE_EXTERNAL, "UNKNOWN_ID");
                validateGoogleAccountToken(scopeFlag, account, oauthConfig.getToken(), callback);
            }

            @Override
            public void onAuthFailure(int errorCode, String errorText) {
                callback.onFailed(errorCode, errorText);
            }
        }, interactive ? ExecutionMode.ASYNC_WITH_DIALOG : ExecutionMode.ASYNC);
    }

    @Override
    protected long getAccountMaxAge() {
        // Stored accounts get a one-year max age: 365 × 86,400,000 = 31,536,000,000 ms.
        return TimeUnit.DAYS.toMillis(365);
    }

    @Override
    public boolean isSupported(int scopeFlag) throws IllegalAccessException, NoSuchFieldException {
        boolean authenticated = oauthConfig.hasToken();
        if (authenticated) {
            // update stored account with current token
            AccountModel contextAccount = getStoredAccount(scopeFlag);
            // The stored account is refreshed with the configuration's current token each time a
            // token is present.
            contextAccount.setToken(oauthConfig.getToken());
            setStoredAccount(scopeFlag, contextAccount);
        }

        return authenticated;
    }

    @Override
    public void clearAccount(int scopeFlag, boolean clearJustCache) {
        // The OAuth state is cleared before the superclass clears the stored account.
        oauthConfig.clear();
        super.clearAccount(scopeFlag, clearJustCache);
    }

    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // not handled here
        return false;
    }
}
