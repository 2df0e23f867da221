/*
 * Holds an intent and a LifecycleDelegate; start asks the delegate to launch the intent for a
 * result with request code 2, and does nothing when the intent is null.
 */
package o;

import android.content.Intent;

final class NavIntentStarter extends IntentStarter {
    final Intent intent;

    final LifecycleDelegate delegate;

    NavIntentStarter(Intent intent, LifecycleDelegate lifecycleDelegate, int i) {
        super();
        this.intent = intent;
        delegate = lifecycleDelegate;
    }
    @Override
    public final void start() {
        Intent intent = this.intent;
        if (intent != null) {
            delegate.startActivityForResult(intent, 2);
        }
    }
}
