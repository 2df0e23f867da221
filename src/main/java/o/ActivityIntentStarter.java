/*
 * Holds an intent, an activity and a request code; start launches the intent from that activity
 * for a result, and does nothing when the intent is null.
 */
package o;

import android.app.Activity;
import android.content.Intent;

final class ActivityIntentStarter extends IntentStarter {
    final Intent intent;

    final Activity activity;

    final int requestCode;

    ActivityIntentStarter(Intent intent, Activity activity2, int i) {
        super();
        this.intent = intent;
        activity = activity2;
        requestCode = i;
    }
    @Override
    public final void start() {
        Intent intent = this.intent;
        if (intent != null) {
            activity.startActivityForResult(intent, this.requestCode);
        }
    }
}
