/*
 * Turns an AuthCredential into a zzaay by testing its runtime class against six credential types
 * in a fixed order. The first match casts the credential and hands it, with the string argument,
 * to that type's static converter. A class that matches none of them ends in an
 * IllegalArgumentException.
 */
package o;

import com.google.android.gms.internal.firebase_auth_api.zzaay;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthCredential;
import com.google.firebase.auth.GithubAuthCredential;
import com.google.firebase.auth.GoogleAuthCredential;
import com.google.firebase.auth.PlayGamesAuthCredential;
import com.google.firebase.auth.TwitterAuthCredential;
import com.google.firebase.auth.zze;

public final class CredentialRequestFactory {
    /**
     * Each test uses isAssignableFrom, so a subclass of a listed type is sent to that type's
     * converter too.
     */
    public static zzaay create(AuthCredential authCredential, String str) {
        // Runs before any getClass call, which would throw on a null credential.
        Checks.checkNotNull(authCredential);
        if (GoogleAuthCredential.class.isAssignableFrom(authCredential.getClass())) {
            return GoogleAuthCredential.RemoteActionCompatParcelizer((GoogleAuthCredential) authCredential, str);
        }
        if (FacebookAuthCredential.class.isAssignableFrom(authCredential.getClass())) {
            return FacebookAuthCredential.MediaBrowserCompat$CustomActionResultReceiver((FacebookAuthCredential) authCredential, str);
        }
        if (TwitterAuthCredential.class.isAssignableFrom(authCredential.getClass())) {
            return TwitterAuthCredential.IconCompatParcelizer((TwitterAuthCredential) authCredential, str);
        }
        if (GithubAuthCredential.class.isAssignableFrom(authCredential.getClass())) {
            return GithubAuthCredential.write((GithubAuthCredential) authCredential, str);
        }
        if (PlayGamesAuthCredential.class.isAssignableFrom(authCredential.getClass())) {
            return PlayGamesAuthCredential.RemoteActionCompatParcelizer((PlayGamesAuthCredential) authCredential, str);
        }
        if (zze.class.isAssignableFrom(authCredential.getClass())) {
            return zze.read((zze) authCredential, str);
        }
        // Reached for any credential class that none of the six tests above accepts.
        throw new IllegalArgumentException("Unsupported credential type.");
    }
}
