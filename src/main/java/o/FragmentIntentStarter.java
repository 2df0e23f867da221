/*
 * Holds an intent, a fragment and a request code; start launches the intent for a result through
 * the fragment, or does nothing when the intent is null.
 */
package o;

import android.content.Intent;

import androidx.fragment.app.Fragment;

final class FragmentIntentStarter extends IntentStarter {
    final Intent intent;

    final Fragment fragment;

    final int requestCode;

    FragmentIntentStarter(Intent intent, Fragment fragment2, int i) {
        super();
        this.intent = intent;
        fragment = fragment2;
        requestCode = i;
    }
    @Override
    public final void start() {
        Intent intent = this.intent;
        if (intent != null) {
            fragment.startActivityForResult(intent, this.requestCode);
        }
    }
}
