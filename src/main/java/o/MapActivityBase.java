package o;

import android.content.Intent;
import android.os.Bundle;

/**
 * Screen with a presenter (see {@link PresenterActivity}) that starts from the extras of its
 * intent: the presenter, created with the screen, gets the screen's intent before the screen
 * builds its content.
 */
public abstract class MapActivityBase<P extends Presenter> extends PresenterActivity<P> {

    /**
     * Presenter that reads what its screen was started with.
     */
    public interface IntentPresenter {

        /**
         * The screen was created from {@code intent}.
         */
        void onIntent(Intent intent);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        P presenter = getPresenter();
        if (presenter instanceof IntentPresenter) {
            ((IntentPresenter) presenter).onIntent(getIntent());
        }
    }
}
