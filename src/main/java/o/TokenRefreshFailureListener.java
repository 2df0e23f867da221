package o;

import com.google.firebase.FirebaseNetworkException;

/** Schedules another refresh attempt when a token refresh fails with a network error. */
final class TokenRefreshFailureListener implements OnFailureListener {

  final TokenRefresher tokenRefresher;

  TokenRefreshFailureListener(TokenRefresher tokenRefresher) {
    this.tokenRefresher = tokenRefresher;
  }

  @Override
  public final void onFailure(Exception e) {
    // Only network failures schedule a retry. Any other exception is dropped here without another
    // refresh attempt.
    if (e instanceof FirebaseNetworkException) {
      AuthLog.getLogger().warn("Failure to refresh token; scheduling refresh after failure", new Object[0]);
      tokenRefresher.retryScheduler.schedule();
    }
  }
}
